// The app's mail sender over JavaMail (com.sun.mail:android-mail): SMTP with a text body and file attachments.
package com.galvador.gasdroid.Mail;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class GMailSender extends Authenticator {

    private static final String GMAIL_HOST = "smtp.gmail.com";
    private static final String GMAIL_PORT = "465";

    private final String mUser;
    private final String mPassword;

    public GMailSender(String user, String password) {
        mUser = user;
        mPassword = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(mUser, mPassword);
    }

    /**
     * Sends the mail through the SMTP server named by the system properties mail.smtp.host and
     * mail.smtp.port (plain connection), or through Gmail over SSL when no host is set.
     * The server is logged into with user/password when it offers AUTH.
     * Recipients may be comma separated; every path in attachmentPaths becomes one attachment.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients,
                                      String[] attachmentPaths) throws Exception {
        String host = System.getProperty("mail.smtp.host");
        String port = System.getProperty("mail.smtp.port");

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.auth", "true");
        if (host == null || host.length() == 0) {
            props.setProperty("mail.smtp.host", GMAIL_HOST);
            props.setProperty("mail.smtp.port", port != null && port.length() > 0 ? port : GMAIL_PORT);
            props.setProperty("mail.smtp.ssl.enable", "true");
        } else {
            props.setProperty("mail.smtp.host", host);
            if (port != null && port.length() > 0) {
                props.setProperty("mail.smtp.port", port);
            }
        }
        Session session = Session.getInstance(props, this);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());

        Multipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(body, "UTF-8");
        multipart.addBodyPart(textPart);
        if (attachmentPaths != null) {
            for (String path : attachmentPaths) {
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.setDataHandler(new DataHandler(new FileDataSource(path)));
                filePart.setFileName(new File(path).getName());
                multipart.addBodyPart(filePart);
            }
        }
        message.setContent(multipart);

        Transport.send(message);
    }
}
