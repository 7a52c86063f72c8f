/*
 * Backs up the app's "gasdroid" database on a background thread. It copies the database into a
 * gasdroid folder, gzips a logcat dump beside it under the same base name, and mails both files,
 * updating a progress dialog at each stage. Run it with one string, a format pattern for the file
 * name and mail subject, and set the body first with setmBody.
 */
package com.galvador.gasdroid.DbSqlite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.galvador.gasdroid.Mail.GMailSender;
import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class BackUpDBTask extends AsyncTask<String, Integer, Boolean>
		implements IDatabaseStructure, IDefine, MyEventTest {

	private Context mContext;
	private String mFileName;
	private ProgressDialog progressDialog;
	private File mDirectoryLog;
	private String mFileNameLog;
	
	/**
	 * Public completion flag that is false while the task runs; after onPostExecute it holds
	 * whatever OnFinish returns.
	 */
	public Boolean mFinishMethod=false;
	
	public String getmBody() {
		return mBody;
	}

	public void setmBody(String mBody) {
		this.mBody = mBody;
	}

	private String mBody;

	public void setFileName (String FileName){
		mFileName=FileName;
	}
	
	public BackUpDBTask(Context appContext) {
		this.mContext = appContext;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Tworzenie kopii zapasowej");
		progressDialog.setTitle(mContext.getString(R.string.app_name));
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] must be present and non-null, because it serves both as the file-name pattern
		// and as the subject pattern.
		setFileName(params[0]); 
		Boolean mailSent= false;
		this.publishProgress(1);
		// This call must come before saveLogcat because it sets mDirectoryLog and mFileNameLog. It
		// sets them before copying, so the log is saved even if the copy fails.
		String filename = copyDBToSDCard();
		this.publishProgress(2);
		saveLogcat(mDirectoryLog, mFileNameLog);
	
				
		// A failed copy returns an empty string, which skips mailing and makes the task return
		// false.
		if (!filename.isEmpty()) {
			this.publishProgress(3);
			mailSent = sendMailWithAttachment(new String[] { mDirectoryLog.getPath() + "/"
					+ mFileNameLog + ".db3", mDirectoryLog.getPath() + "/"
					+ mFileNameLog + ".gz" });
		}
		return mailSent;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 1) {
			progressDialog.setMessage("Tworzenie kopii bazy danych");
		}
		if (values[0] == 2) {
			progressDialog.setMessage("Tworzenie kopii log-u urz\u0105dzenia");
		}
		if (values[0] == 3) {
			progressDialog.setMessage("Wysy\u0142anie kopii zapasowej na serwer");
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.mFinishMethod=true;
		// Overwrites the true assigned just above; in this class OnFinish returns false.
		mFinishMethod=OnFinish();
 
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public String copyDBToSDCard() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		File appDBFile = mContext.getDatabasePath("gasdroid");
		File Path;
		// When external storage is read-only or unmounted, the backup folder goes under
		// getFilesDir() instead.
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			Path = new File(Environment.getExternalStorageDirectory(), "gasdroid");
		} else {
			Path = new File(mContext.getFilesDir(), "gasdroid");
		}
		if (!Path.exists()) {
			Path.mkdirs();
		}

		// The base name is the database file name plus a yyyyMMdd_HHmmss timestamp, which gives
		// "gasdroid" followed by 15 characters.
		String backupNameFile = appDBFile.getName()
				+ DateFormat.format("yyyyMMdd_HHmmss", new Date()).toString();
		// A pattern longer than one character is applied with String.format, so "Backup_%s" yields
		// "Backup_" plus the timestamped name; a pattern without %s replaces the name entirely.
		if (mFileName.length() > 1) {
			backupNameFile = String.format(mFileName, backupNameFile);
		}

		mFileNameLog= backupNameFile;
		mDirectoryLog = Path;
		File backupDB = new File(Path, backupNameFile + ".db3");
		try {
			backupDB.createNewFile();
			fileCopy(appDBFile, backupDB);

		} catch (IOException e) {
			return "";
		}

		return Path + "/" + backupNameFile;
	}

	private void fileCopy(File appDBFile, File backupDB) throws IOException {
		FileChannel src = new FileInputStream(appDBFile).getChannel();
		FileChannel dst = new FileOutputStream(backupDB).getChannel();
		try {
			// Copies the file in one transferTo call from offset 0, and the finally block closes
			// both channels even on failure.
			src.transferTo(0, src.size(), dst);
		} finally {
			if (src != null) {
				src.close();
			}
			if (dst != null) {
				dst.close();
			}
		}
	}

	@Override
	public boolean getDEF_PRINTER_ACTIVE() { 
		return false;
	}

	/**
	 * Returns true only when sendMail completes without throwing; any exception is logged and
	 * turned into false. The subject is mFileName formatted with "Backup".
	 */
	public boolean sendMailWithAttachment(String[] attachmentPaths) {
		// SENDMAIL
		Log.e("MAIL", "MAIL");
		try {
			Log.e("MAIL", "MAIL TRY");
			GMailSender sender = new GMailSender("sender@mail.example",
					"YOUR_MAIL_PASSWORD");
			sender.sendMail(String.format(mFileName, "Backup"), mBody, "sender@mail.example",
					"recipient@mail.example", attachmentPaths);
			return true;
		} catch (Exception e) {
			Log.e("MAIL", "MAIL CATCH");
			Log.e("GasDroid", e.getMessage(), e);
			return false;
		}
	}

	// Zapis logcat do pliku
	private static final String TAG = "GASDROID";

	private void saveLogcat(File filepath, String filename) {

		StringBuilder log = new StringBuilder();
		Process process = null;
		InputStream inputStream = null;
		OutputStream out = null;
		try {
			// logcat -d dumps the current buffer and exits, so the stream reaches its end and
			// compression terminates.
			process = Runtime.getRuntime().exec("logcat -d ");
			inputStream = process.getInputStream();

			// Falls back to a default folder and the name catlog.gz only when filepath reports a
			// length below 1 and filename is empty.
			if (filepath.length() < 1 && filename.length() < 1) {

				boolean mExternalStorageAvailable = false;
				boolean mExternalStorageWriteable = false;
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					mExternalStorageAvailable = mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					mExternalStorageAvailable = true;
					mExternalStorageWriteable = false;
				}

				if (mExternalStorageAvailable && mExternalStorageWriteable) {
					filepath = Environment.getExternalStorageDirectory();
				} else {
					filepath = mContext.getFilesDir();
				}
				filename = "catlog.gz";
			}

			File outputFile = new File(filepath, filename + ".gz");

			out = new FileOutputStream(outputFile);
			compressStream(inputStream, out);

			out.flush();
			out.close();

			// Clears the log buffer only after the gzip file was written, so the next backup holds
			// only newer entries.
			process = Runtime.getRuntime().exec("logcat -c");
		} catch (IOException e1) {
			Log.e(TAG, "Log collection failed: ", e1);
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// nothing
				}
			}
			if(out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "out close failed: ", e);
				}
			}
		}
		
	}


	private void compressStream(InputStream input, OutputStream output) throws IOException {
		// Copies in 1024-byte chunks; finish() writes the gzip trailer, and close() in the finally
		// block also closes the passed output stream.
		GZIPOutputStream gout = new GZIPOutputStream(output);
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = input.read(buf, 0, buf.length)) != -1) {
				gout.write(buf, 0, len);
			}
			gout.finish();
		}catch(IOException e) {
			Log.e(TAG, "CompressStream failed: ", e);
		}finally {
			gout.close();
		}

	}

	/**
	 * Completion hook called from onPostExecute, whose result becomes mFinishMethod.
	 */
	@Override
	public Boolean OnFinish() {
 		return false;
	}
}
