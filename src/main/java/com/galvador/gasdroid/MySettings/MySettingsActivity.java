/*
 * Shows the stored settings in editable fields and lets the user pick a printer device, reset the
 * server addresses, export device logs and save everything back. onCreate loads one MySettings
 * instance, and every listener and onActivityResult edits that same instance. Nothing reaches
 * storage until the save button calls saveData, and the screen closes only when that succeeds. The
 * chosen printer's name and address live in mPrinterName and mPrinterAdres: they start from the
 * stored values, are replaced by onActivityResult and are read by the save handler.
 */
package com.galvador.gasdroid.MySettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.posnet.Model.DeviceListActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class MySettingsActivity extends Activity  implements IDefine {


    /**
     * Loaded in onCreate and shared by all listeners and onActivityResult.
     */
    MySettings settings;
    EditText scaleEdit;
    // Printer Discovery =====================================
    String mPrinterName = "";
    /**
     * The scale field shows only the name, so the address is kept here for the save handler to
     * store.
     */
    String mPrinterAdres = "";


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_layout);
        settings = new MySettings();
        settings.readData(this);

        final EditText serverEdit = (EditText) findViewById(R.id.SettingsActivityServerEdit);
        serverEdit.setText(settings.getServerIp());

        final EditText secondServerEdit = (EditText) findViewById(R.id.SettingsActivitySecondaryServerEdit);
        secondServerEdit.setText(settings.getSecondaryServerIp());

         // Typed text in this field is only checked for emptiness on save; a device is actually
         // chosen by long-pressing it.
         scaleEdit = (EditText) findViewById(R.id.SettingsActivityScaleEdit);
        mPrinterName = settings.getPrinterName();
        mPrinterAdres = settings.getScaleIp();
        scaleEdit.setText(mPrinterName);
        scaleEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent serverIntent = new Intent(v.getContext(), DeviceListActivity.class);
                // This request code must match the case in onActivityResult for the pick to be
                // applied.
                startActivityForResult(serverIntent, 1234567);

                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling still runs.
                return false;
            }
        });
        final EditText scalePortEdit = (EditText) findViewById(R.id.SettingsActivityScalePortEdit);
        scalePortEdit.setText(String.valueOf(settings.getScalePort()));

        final EditText autoLoginEdit = (EditText) findViewById(R.id.SettingsActivityAutoLoginEdit);
        autoLoginEdit.setText(String.valueOf(settings.getAutoLogin()));

       final EditText deviceIdEdit = (EditText) findViewById(R.id.SettingsActivityDeviceIdEdit);
       deviceIdEdit.setText(String.valueOf(settings.getDeviceId()));

        // Server addresses are editable only when the device id is "ip"
        if("ip".equalsIgnoreCase(deviceIdEdit.getText().toString()))
        {
            serverEdit.setEnabled(true);
            secondServerEdit.setEnabled(true);
        }
        else
        {
           serverEdit.setEnabled(false);
            secondServerEdit.setEnabled(false);
        }

        final EditText AutoNrDokFormatWZTe = (EditText) findViewById(R.id.AutoNrDokFormatWZTe);
        AutoNrDokFormatWZTe.setText(String.valueOf(settings.getmAutoNrDokFormatWZ()));

        final EditText AutoNrDokFormatFVTe = (EditText) findViewById(R.id.AutoNrDokFormatFVTe);
        AutoNrDokFormatFVTe.setText(String.valueOf(settings.getmAutoNrDokFormatFV()));

        final EditText AutoNrDokFormatZSTe = (EditText) findViewById(R.id.AutoNrDokFormatZSTe);
        AutoNrDokFormatZSTe.setText(String.valueOf(settings.getmAutoNrDokFormatZS()));

        final Button refreshButton =(Button)findViewById(R.id.refreshsetingbtn);

        // Resets both server addresses to the built-in defaults, in the views and in memory only;
        // they are persisted only if the user then saves. The enabled state is recomputed from the
        // device id text as currently typed, so an unsaved edit to that field takes effect here.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settings.setServerIp("server1.example:56080");
                settings.setSecondaryServerIp("server2.example:56080");
                serverEdit.setText(settings.getServerIp());
                secondServerEdit.setText(settings.getSecondaryServerIp());

                if("ip".equalsIgnoreCase(deviceIdEdit.getText().toString()))
                {
                    serverEdit.setEnabled(true);
                    secondServerEdit.setEnabled(true);
                }
                else
                {
                    serverEdit.setEnabled(false);
                    secondServerEdit.setEnabled(false);
                }

            }

        });

        // Returning true consumes the long press, so the click handler's server reset does not
        // also fire on release. Any exception from sendLogs is logged and swallowed.
        refreshButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

            try{
                sendLogs();
            }
            catch(Exception e)
            {
                Log.i("error on create log","ERROR");
            e.printStackTrace();
            }

               return true;
            }
        });



        final Button saveButton = (Button) findViewById(R.id.SettingsActivitySaveButton);



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty scale field clears both name and address, which makes getScaleIp return
                // its default. Otherwise the last picked or stored device is kept, whatever text
                // was typed.
                if (scaleEdit.getText().toString().length()<1)
                {
                    mPrinterAdres = "";
                    mPrinterName = "";
                }
                settings.setScaleIp(mPrinterAdres);
                settings.setPrinterName(mPrinterName);
                settings.setServerIp(serverEdit.getText().toString());
                settings.setSecondaryServerIp(secondServerEdit.getText().toString());
                settings.setScalePort(scalePortEdit.getText().toString());
                settings.setAutoLogin(autoLoginEdit.getText().toString());
                settings.setDeviceId(deviceIdEdit.getText().toString());
                settings.setmAutoNrDokFormatWZ(AutoNrDokFormatWZTe.getText().toString());
                settings.setmAutoNrDokFormatFV(AutoNrDokFormatFVTe.getText().toString());
                settings.setmAutoNrDokFormatZS(AutoNrDokFormatZSTe.getText().toString());
                // This screen never edits the counters, but saveData still writes them from the
                // values readData loaded.
                boolean saved = settings.saveData(MySettingsActivity.this);

                if (saved) {
                    // On a failed commit the screen stays open, so the edits are not lost.
                    finish();
                }

            }
        });

    }

    @Override
    public boolean getDEF_PRINTER_ACTIVE() {
        return false;
    }

    /**
     * Appends msg plus a line break to log.txt in the app's private files directory, creating the
     * file first if it is absent. IO errors are printed and the message is dropped.
     */
    protected void createLogFile(String msg){

        String filePath = getFilesDir().getPath().toString() + "/log.txt";

        File f = new File(filePath);
        Log.i(getClass().getSimpleName(), "LOG: Create file");
        if (!f.exists()){
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // true: append to the file
            BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
            buf.append(msg);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs logcat -d twice; it dumps the current buffer and exits, so each read loop ends. The
     * first copy, under a header, is appended to log.txt, and the second goes into a mail intent.
     * Each step has its own try, so a failure writing the file still lets the mail step run.
     */
    protected void sendLogs(){

        Process process;
        try {

            process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }
            bufferedReader.close();
            process.destroy();
            String header = "Logi użytkownika";
            String msg = header+"\n"+log+"\n";

            createLogFile(msg);
        }catch(IOException e){

            Log.i(getClass().getSimpleName(), "LOG: Error Create log file");
            e.printStackTrace();
        }

        Process process1 = null;
        try {

            process1 = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader1 = new BufferedReader(
                    new InputStreamReader(process1.getInputStream()));
            StringBuilder log1 = new StringBuilder();
            String line1;
            while ((line1 = bufferedReader1.readLine()) != null) {
                log1.append(line1);
                log1.append("\n");
            }
            bufferedReader1.close();
            process1.destroy();

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String msg1 = "\n"+log1+"\n";


            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "support@mail.example"});

            sendIntent.putExtra(Intent.EXTRA_TEXT,msg1);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Logi użytkownika");
            // The message/rfc822 type makes the chooser list apps that handle mail.
            sendIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(sendIntent, "mDist - Zgłoszenie/Opinia"));


        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before its superclass IOException, or Java
            // rejects the second catch as unreachable.
            Log.i("FileNotFound","ERROR");
        } catch (IOException e) {
            Log.i("IO ERROR FileNotFound","ERROR");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the device-picker request is handled. Its result updates the in-memory settings and
        // the shown name, and it is stored only when the user saves.
        switch (requestCode) {
            case 1234567:

                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled pick skips this branch and leaves the previous device in place.
                    mPrinterName = data.getStringExtra("device_name");
                    mPrinterAdres = data.getStringExtra("device_address");

                    settings.setScaleIp(mPrinterAdres);
                    settings.setPrinterName(mPrinterName);

                    scaleEdit.setText(mPrinterName);
                }
                break;
            default:
                break;
        }
    }

}
