/*
 * Drives a fiscal printer over a Bluetooth RFCOMM link by writing escape-framed command strings
 * and polling the socket for replies. A caller first runs BluetoothAdapterActivate to get the
 * adapter, then BluetoothConnect to open the socket and its two streams; until then the command
 * methods return "255" or return silently, because outStream is null. CheckSum wraps each command
 * body as ESC P, the body, a hex XOR check value and ESC backslash. receive() then asks for status
 * and pulls any error code out of the answer. The static LineNumber counter ties LineParagon calls
 * to whichever receipt or invoice was opened last.
 */
package com.galvador.gasdroid.posnet.Model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.Utils.BitsAndBytes;
import com.galvador.gasdroid.Utils.ConvertChars;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Keeps one socket, its streams and the last reply per instance, while the line counter, target
 * address and ErrString are static and so are shared by all instances.
 */
public class PosnetP implements IDefine
  {
    /**
     * Control characters written raw or used to build frames; only ESC, ENQ and CAN are used in
     * the shown code.
     */
    private static final char ESC = 27;
    private static final char ENQ = 5;
    private static final char CAN = 24;          //= 0x18;
    private static final char CR  = 13; //= 00H0D
    private static final char LF  = 10; //= 00H0A
    private static final char BEL = 7;  //= 00H07

    /**
     * DCS opens every frame and STE closes it, so the final byte of a complete reply is the
     * backslash that receive() and GetStatusPrinter wait for.
     */
    private static final String DCS = ESC + "P";
    private static final String STE = ESC + "\\";
    /**
     * Line index written into each LineParagon frame; OpenParagon and OpenFaktureP reset it to 1,
     * and each LineParagon call raises it by one.
     */
    private static int LineNumber = 1;
    /**
     * Fixed service UUID passed to createRfcommSocketToServiceRecord when the socket is opened.
     */
    private static final UUID MY_UUID   = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static, so setMacAddress or the one-argument constructor changes the target for every
     * instance.
     */
    private static String address       = "00:00:5E:00:53:01";
    /**
     * Static, so the last error text from any instance overwrites the text from every other
     * instance.
     */
    public static String ErrString = "";


    /**
     * Set only by BluetoothAdapterActivate; BluetoothConnect stops early while it is still null.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothSocket btSocket = null;
    /**
     * Both streams come from btSocket in BluetoothConnect, and the null check on outStream is what
     * the command methods use to tell whether a connection exists.
     */
    private OutputStream outStream = null;
    private InputStream inStream = null;

    /**
     * Collects each frame sent, but only when DEBUG is on.
     */
    private final ArrayList<String> outInfo = new ArrayList<String>();
    /**
     * The reply read by receive(); checkPrinterReady tells a silent printer by it.
     */
    private String lastReply = "";


    //Status:
    public String ErrCode   = "0";

    /**
     * Filled from the remote device's name when the socket is created.
     */
    public String deviceName = "";

    public PosnetP() {
    }

    /**
     * Sets the shared static address, so every other instance then connects to this MAC too.
     */
    public PosnetP(String macAddress) {
        address = macAddress;
    }

    public void setMacAddress(String address) {
        PosnetP.address = address;
    }


    /**
     * Returns "255" when the device has no adapter. Otherwise it returns ErrString, which is empty
     * when Bluetooth is on and holds a message (with ErrCode "128") when it is off.
     */
    public String BluetoothAdapterActivate() {
        ErrString = "";
        if (DEBUG) Log.d("GasDroid", "+++ ON CREATE +++");

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null)
        {
            // Message and code "255" are set together here; callers comparing the return value see
            // the code, not the text.
            ErrString = "Bluetooth jest nie dostępny.";
            ErrCode = "255";
            return ErrCode;
        }

        // Bluetooth has to be switched on
        if (!mBluetoothAdapter.isEnabled())
        {
            ErrString = "Bluetooth nie jest włączony.";
            ErrCode = "128";
        }

        if (DEBUG) Log.d("GasDroid", "+++ DONE IN ON CREATE, GOT LOCAL BT ADAPTER +++");
        return ErrString;
    }

    /**
     * Needs BluetoothAdapterActivate to have run first. Resets ErrString and ErrCode, then creates
     * the RFCOMM socket, connects and takes its streams. It returns ErrString, which is empty on
     * success and which callers can pair with ErrCode "8" (socket creation) or "16" (connect).
     */
    public String BluetoothConnect()
    {
        ErrString = "";
        ErrCode = "0";

        if (DEBUG) Log.d("GasDroid", "+ ON RESUME +");

        if (DEBUG) Log.d("GasDroid", "+ ABOUT TO ATTEMPT CLIENT CONNECT +");
        // Returns the message only; ErrCode stays "0" on this path.
        if (mBluetoothAdapter == null) return ErrString = "Bluetooth jest nie dostępny.";

        // Cancel discovery because it will slow down a connection
        if (mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.cancelDiscovery();

        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        try
        {
            // Blocking connect follows separately, so a device that exists but is out of range
            // fails at connect(), not here.
            btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
            deviceName = device.getName();
        }
        catch (IOException e)
        {
            Log.e("GasDroid", "ON RESUME: Socket creation failed.", e);
            ErrString = "Socket creation failed.";
            ErrCode = "8";
            return ErrString;
        }

        // Establish the connection.  This will block until it connects.
        try
        {
            btSocket.connect();
            Log.d("GasDroid", "ON RESUME: BT connection established, data transfer link open.");
        } catch (IOException e)
        {
            // On a failed connect the code "16" is set before the close is attempted, so it
            // survives even when close() itself throws. Execution then continues to the stream
            // step below.
            try
            {
                ErrString = "Unable to close socket during connection failure.";
                ErrCode = "16";
                btSocket.close();
            } catch (IOException e2)
            {
                Log.e("GasDroid", "ON RESUME: Unable to close socket during connection failure", e2);
            }
        }

        // Create a data stream so we can talk to server.
        try
        {
            // The stream fields are replaced here, so any streams left from an earlier connection
            // are no longer used.
            outStream = btSocket.getOutputStream();
            inStream = btSocket.getInputStream();
        } catch (IOException e)
        {
            ErrString = " Output stream creation failed."+e.getMessage();
        }

        return ErrString;
    }

    /**
     * Flushes pending output before closing, so bytes already written can still reach the printer.
     * A flush failure sets "32" and a close failure sets "64"; a later failure overwrites the
     * earlier text.
     */
    public String BluetoothDisconnect()
    {
        ErrString = "";
        if (DEBUG) Log.e("GasDroid", "- ON PAUSE -");
        // With no socket there is nothing to close, and the empty ErrString means success.
        if (btSocket == null) return ErrString;

        if (outStream != null) {
            try
            {
                outStream.flush();
            } catch (IOException e)
            {
                Log.e("GasDroid", "ON PAUSE: Couldn't flush output stream.", e);
                ErrString = "Couldn't flush output stream.";
                ErrCode = "32";
            }
        }

        try     {
            btSocket.close();
        } catch (IOException e2) {
            Log.e("GasDroid", "ON PAUSE: Unable to close socket.", e2);
            ErrString = "Unable to close socket.";
            ErrCode = "64";
        }
        return ErrString;
    }

    /**
     * Only stops an ongoing discovery. It does not close the socket, so BluetoothDisconnect must
     * be called separately.
     */
    public String BluetoothAdapterDeactivation()
    {
        if (mBluetoothAdapter != null)
                if (mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.cancelDiscovery();
            
        if (DEBUG) Log.d("GasDroid", "--- ON DESTROY ---"); 
        return "";
    }


    /**
     * Default polling budget of 500 attempts of BitsAndBytes.sleep(5).
     */
    private String receive()
    {
        return receive(500);
    }


    /**
     * Requests the printer status and waits for the reply; returns the error code
     * found after "P1#X", an empty string when there is none, or "255" on failure.
     */
    private String receive(int retries)
      {
        // Stays true until a chunk ending in backslash arrives; the retry count alone ends the
        // loop otherwise.
        Boolean waiting = true;
        String tmp = "";
        // send data:
        String message = CheckSum(DCS + "#s");
        try
        {
            // The status request frame is built by CheckSum from "#s", like every other command.
            outStream.write(message.getBytes());


            do
            {
                BitsAndBytes.sleep(5);
                retries--;
                // The input stream is fetched again from the socket on every pass instead of using
                // the field set at connect time.
                inStream = btSocket.getInputStream();
                int available = inStream.available();
                if (available > 0)
                {
                    byte[] buffer = new byte[available];
                    inStream.read(buffer);
                    // A reply may come in several chunks; they are joined until it ends in '\'.
                    tmp += new String(buffer);
                    waiting = !(tmp.charAt(tmp.length() - 1) == (char) 92);
                }
            }  while ((retries > 0) && waiting);
            // Stored even when incomplete, so checkPrinterReady can tell a silent or partial reply
            // by its missing final backslash.
            lastReply = tmp;

            message = "";
            // No complete reply within the polling window is a failure, as a write error is.
            if (waiting) return "255";
            // A one-character reply, or an empty one that still ended the loop, counts as no
            // error.
            if (tmp.length() < 2) return "";
            if (tmp.length() > 4)
            {
                // Example: reply ESC "P1#X12;…" ESC "\" gives findPrefix 1, and tmpCC is '1'
                // rather than '0', so the loop below copies "12" up to the semicolon and "12" is
                // returned. A reply with "P1#X0" yields "".
                int findPrefix = tmp.indexOf("P1#X", 0);
                char tmpCC = tmp.charAt(findPrefix+4);
                if ((findPrefix > 0) && (tmpCC != '0'))
                {
                    int i;
                    // Stops at ';' or at the last character, so a code without a semicolon is
                    // copied up to, but not including, the final character.
                    for (i = findPrefix+4; ((tmp.charAt(i) != ';') && (i < (tmp.length() - 1))); i++) message += tmp.charAt(i);
                    // i is an index into the reply, so a code field that runs past index 255 is
                    // reported as the general failure code.
                    if (i > 255) message = "255";
                }
            }
        } catch (IOException e)
        {
            Log.e("GasDroid", "ON RESUME: Exception during write.", e);
            message = "255";
        }
        return message;
    }


    /**
     * XORs every character after the first two (the ESC and 'P' of DCS) into a start value of 255
     * and appends word2hex of the result plus STE. Example: body "#s" gives 255^0x23 = 0xDC, then
     * 0xDC^0x73 = 0xAF, so word2hex(175) is appended.
     */
    private String CheckSum(String CtrlSeq) {
    int c = 255;
    for (int i = 2; i < CtrlSeq.length(); i++) c ^= CtrlSeq.charAt(i);
    CtrlSeq += BitsAndBytes.word2hex(c) + STE;
    return CtrlSeq;
    }

      /**
       * Sends a single ENQ and reads until a chunk ends in backslash or 500 attempts pass. Each
       * chunk replaces tmp rather than adding to it, and nothing is returned to the caller.
       */
      public void GetStatusPrinter()
          {
          if (outStream == null) return;
          try
            {
            Boolean waiting;
            int retries = 500;
            outStream.write(ENQ);
            String tmp = "";

            do                  {
                                BitsAndBytes.sleep(5);
                                retries--;
                                inStream = btSocket.getInputStream();
                                int available = inStream.available();
                                    waiting = true;
                                if (available > 0) {
                                    byte[] buffer = new byte[available];
                                    inStream.read(buffer);
                                    // Unlike receive(), the end test here looks only at the latest
                                    // chunk.
                                    tmp = new String(buffer);
                                    waiting = !(tmp.charAt(available - 1) == (char) 92);
                                }
                                }
            while ((retries > 0) && waiting);

            } catch (IOException e)
                  {
                  e.printStackTrace();
                  }
          }

      /**
       * Writes CAN, then two framed commands "0$e" and "1#e", without reading any reply. Write
       * errors are only logged, so callers cannot tell whether this step reached the printer.
       */
      public void CleanPrinter()
          {
          if (outStream == null) return;
          // Send data:
          try
              {
              outStream.write(CAN);
              // wyślij sekwencję czyszcząca. Jeżeli drukarka nie jest w stanie rozróżnić o co chodzi, nie zareaguje, i to determinuje stan naszej kasy
 
              String frame = CheckSum(DCS + "0$e");
              if (DEBUG) outInfo.add(frame);
              outStream.write(frame.getBytes());
 
              frame = CheckSum(DCS + "1#e");
              if (DEBUG) outInfo.add(frame);
              outStream.write(frame.getBytes());
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "ON RESUME: Exception during write.", e);
              }
          }

      /**
       * Clears the printer, resets the line counter and sends a frame with the given number
       * followed by three CRs. Returns the code from receive(): "" when the status shows no error,
       * "255" on a write failure or no reply.
       */
      public String OpenParagon(String aNrFaktury)
          {
          if (outStream == null) return "255";
          String message;
          // Its outcome is not checked; the caller's result comes only from the receive() below.
          CleanPrinter();         /*to i tak bez wartości*/
          message = "";
          // send data:
          try
              {
              LineNumber = 1;
              // The number is inserted with %s unchanged, without the Polish-character conversion
              // used for names.
              String fString = DCS + "0;$h#%s\r\r\r";
              fString = String.format(fString, aNrFaktury);
              String frame = CheckSum(fString);
              if (DEBUG) outInfo.add(frame);
              outStream.write(frame.getBytes());
              message = receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "ON RESUME: Exception during write.", e);
              message = "255";
              }
          return message;
          }

      /**
       * Converts the two name lines and the address with ConvertChars before sending; the number,
       * tax id, payment date and payment form are sent as given. sposobPlatnosci does not reach
       * the frame.
       */
      public String OpenFaktureP(String aNrFaktury, String aNazwa1, String aNazwa2, String aAdres, final String nipNabywcy, final String terminPlat, final String formaPlatnosci, int sposobPlatnosci)
          {
          if (outStream == null) return "255";
          String message;
          CleanPrinter();
          message = "";
          // send data:
          try
              {
              String Nazwa1 = ConvertChars.Chars32_127_PL(aNazwa1);
              String Nazwa2 = ConvertChars.Chars32_127_PL(aNazwa2);
              String Adres = ConvertChars.Chars32_127_PL(aAdres);

              LineNumber = 1;
              // Seven CR-terminated fields, filled in the order of the format call below, so
              // changing the argument order changes what the printer prints.
              String fString = DCS + "1;0;1;0;0;0;0;0;$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r";                         
              fString = String.format(fString, aNrFaktury, Nazwa1, Nazwa2, Adres, nipNabywcy,terminPlat,formaPlatnosci);
              String frame = CheckSum(fString);
              if (DEBUG) outInfo.add(frame);
              outStream.write(frame.getBytes());
              message = receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "ON RESUME: Exception during write.", e);
              message = "255";
              }
          return message;
          }

      /**
       * Needs OpenParagon or OpenFaktureP first, because the line index comes from the shared
       * counter they reset.
       */
      public String LineParagon(String aNazwaTowaru, String ilosc, String idVat, String cena, String Brutto, String Rabat)
          {
          if (outStream == null) return "255";
          String message;
          message = "";
          // send data:
          try
              {
              String nazwaTowaru = ConvertChars.Chars32_127_PL(aNazwaTowaru);
              // Example: with LineNumber 2, name "Gaz", quantity "1", VAT id "A", price "3.50" and
              // gross "3.50", the body is ESC "P2$lGaz\r1\rA/3.50/3.50/". Rabat is not part of the
              // frame.
              String fString = DCS + "%d$l%s\r%s\r%s/%s/%s/";
              fString = String.format(fString, LineNumber, nazwaTowaru, ilosc, idVat, cena, Brutto);
              // Raised before the send, so a failed write still uses up the index.
              LineNumber++;
              String frame = CheckSum(fString);
              if (DEBUG)  outInfo.add(frame);
              outStream.write(frame.getBytes());
              message = receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "ON RESUME: Exception during write.", e);
              message = "255";
              }
          return message;
          }

      /**
       * Always 0, so every closing frame carries 0 as its %d value.
       */
      private int GetNrKasy()
      {
          return 0;
      }

      /**
       * Picks the frame by the length of uwagiFV: more than one character sends the four-field
       * form with the remarks, otherwise the short form. A null uwagiFV throws before anything is
       * sent.
       */
      public String CloseParagon(String zaplacono, String doZaplaty, String zaplaconoGotowka, String aNrFaktury, String uwagiFV, int sposobPlatnosci)
          {
          if (outStream == null) return "255";
          String message;
          String fString;
          String frame;
          int nrKasy = GetNrKasy();
          message = "";
          try
              {
              if (uwagiFV.length() > 1)
                      {
                      String UW1;
                      String UW2 = "";
                      // remarks are split into two lines of at most 39 characters
                      if (uwagiFV.length() > 39)
                          {
                          UW1 = uwagiFV.substring(0,39);
                          // Example: a 50-character remark gives UW1 as characters 0 to 38 and UW2
                          // as 39 to 49; anything past character 78 is dropped.
                          UW2 = uwagiFV.substring(39,Math.min(78, uwagiFV.length()));
                          }
                      else 
                          {
                          UW1 = uwagiFV;
                          }
                      String aZaplaconeGotowka = "";
                      // The cash field is sent as an empty string here, whatever zaplaconoGotowka
                      // holds.
                      fString = DCS + "1;0;4;0$e%djm\r#%s\r%s\r%s\r%s\r%s/%s/";
                      fString = String.format(fString, nrKasy, aNrFaktury, aZaplaconeGotowka, UW1, UW2, zaplacono, doZaplaty);
                      }
              else
                  {
                  // Only parses the cash amount, with a comma read as a decimal point. A
                  // non-numeric value throws NumberFormatException, which is not caught here.
                  if (Float.valueOf(zaplaconoGotowka.replace(',', '.')) > 0.0F) { }
                  fString = DCS + "1;0;1;0$e%djm\r#%s\r%s/%s/";
                  fString = String.format(fString, nrKasy, aNrFaktury, zaplacono, doZaplaty);
                  }
              frame = CheckSum(fString);
              outStream.write(frame.getBytes());
              if (DEBUG) outInfo.add(frame);
              message = receive();
              } catch (IOException e)
                    {
                    Log.e("GasDroid", "ON RESUME: Exception during write.", e);
                    message = "255";
                    }
          return message;
          }

      /**
       * Clears the printer and sends the opening frame of an info document. rodzajDokSprzed is not
       * used; lines then go through PrintInfoDocLineP and the document ends with
       * PrintInfoDocCloseP.
       */
      public String PrintInfoDocOpenP(int rodzajDokSprzed)
          {
          if (outStream == null) return "255";
          String message;
          message = "";
          try
              {
              //###info_doc_open:
              CleanPrinter();         /*to i tak bez wartości*/
              String fString = "%s0;42;0$w";
              fString = String.format(fString, DCS);
              String frame = CheckSum(fString);
              outStream.write(frame.getBytes());
              message = receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "Exception during write.", e);
              message = "255";
              }
          return message;
          }

      /**
       * Sends a line with field values 255 and 1 after the raport number, with no text, unlike
       * PrintInfoDocLineP.
       */
      public String PrintLiniaSeparujaca(int raport)
          {
          if (outStream == null) return "255";
          String message;
          message = "";
          try
              {
              //*info_doc_line:
              String fString = "%s%d;255;1$w";
              fString = String.format(fString, DCS, raport);
              String frame = CheckSum(fString);
              outStream.write(frame.getBytes());
              message = receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "Exception during write.", e);
              message = "255";
              }
          return message;
          }

      /**
       * text is sent unconverted and ended by one CR, so Polish characters are not mapped through
       * ConvertChars as they are for receipt lines.
       */
      public String PrintInfoDocLineP(int raport, int linia, final String text)
          {
          if (outStream == null) return "255";
          String message;
          message = "";
          try
              {
              //*info_doc_line:
              String fString = "%s%d;%d$w%s\r";
              fString = String.format(fString,  DCS, raport, linia, text);
              String frame = CheckSum(fString);
              outStream.write(frame.getBytes());
              message = receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "Exception during write.", e);
              message = "255";
              }
          return message;
          }

      /**
       * Closes the document started by PrintInfoDocOpenP; the result comes from receive() as for
       * every other command.
       */
      public String PrintInfoDocCloseP()
          {
          if (outStream == null) return "255";
          String message;
          message = "";
          try
              {
              //*info_doc_close:
              String fString = DCS + "1;42;0;0$w";
              String frame = CheckSum(fString);
              outStream.write(frame.getBytes());
              message = receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "Exception during write.", e);
              message = "255";
              }
          return message;
          }




      /**
       * Clears the printer, then sends Kwota in a "#i" frame. Kwota goes in as given, so its
       * decimal format is up to the caller.
       */
      public String PrintWplataDoKasy(final String Kwota)
          {
          if (outStream == null) return "255";
              String message;
              message = "";
              try
              {
              CleanPrinter();
              String fString = (DCS + "#i%s/");
              fString = String.format(fString, Kwota);
              String frame = CheckSum(fString);
              outStream.write(frame.getBytes());
              message = receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "Exception during write.", e);
              message = "255";
              }
          return message;
          }


    /**
     * Builds the same "#i" frame as PrintWplataDoKasy. mKwota is formatted with %s, so the Float's
     * own toString sets the text, for example 12.5 becomes "12.5".
     */
    public String PrintRaportKierowcy (String mKierowca, String mSamochod, String mTrasa, String mData,
                                           Float mWydanoGazu, Float mObce, Float mWlasny, Float mKwota) {
        if (outStream == null) return "255";
        String message;
        message = "";
        try {
            CleanPrinter();
            String fString = (DCS + "#i%s/");
            fString = String.format(fString, mKwota);
            String frame = CheckSum(fString);
            outStream.write(frame.getBytes());
            message = receive();
        } catch (IOException e) {
            Log.e("GasDroid", "Exception during write.", e);
            message = "255";
        }
        return message;
    }

      /**
       * Closes an invoice with exactly the same frames as a receipt.
       */
      public String CloseFaktureP(String zaplacono, String doZaplaty, String zaplaconoGotowka, String aNrFaktury, String uwagiFV, int sposobPlatnosci)
          {
          return CloseParagon(zaplacono, doZaplaty, zaplaconoGotowka, aNrFaktury, uwagiFV, sposobPlatnosci);
          }

      /**
       * Cancels an open receipt, invoice or info document ("0$e", as in the clearing sequence).
       */
      public String CancelParagon()
          {
          return sendFrame(DCS + "0$e");
          }

      /**
       * Feeds the paper out after a document. The status that receive() reads also shows an
       * error left by the preceding close.
       */
      public String wysunPapier()
          {
          return sendFrame(DCS + "3#l");
          }

      /**
       * "" when the printer answers the status request without an error, otherwise a text.
       */
      public String checkPrinterReady()
          {
          if (outStream == null) return "Brak połączenia z drukarką.";
          // Cleared first so that when the write in receive() throws, the empty reply is read as
          // no answer instead of a stale earlier reply counting.
          lastReply = "";
          String code = receive();
          if (!lastReply.endsWith("\\")) return "Drukarka nie odpowiada.";
          return code.isEmpty() ? "" : new PosnetCodeErr().getInfoErr(code);
          }

      /**
       * "" for success (also for null and "0"), otherwise the error code itself, which is logged
       * with its description.
       */
      public String showError(String aErrCode)
          {
          if (aErrCode == null || aErrCode.isEmpty() || aErrCode.equals("0")) return "";
          Log.e("GasDroid", new PosnetCodeErr().getInfoErr(aErrCode));
          return aErrCode;
          }

      /**
       * Common path for the short commands: frame, record it when DEBUG is on, write, then return
       * the code from receive() or "255" on a write error.
       */
      private String sendFrame(String fString)
          {
          if (outStream == null) return "255";
          try
              {
              String frame = CheckSum(fString);
              if (DEBUG) outInfo.add(frame);
              outStream.write(frame.getBytes());
              return receive();
              }
          catch (IOException e)
              {
              Log.e("GasDroid", "Exception during write.", e);
              return "255";
              }
          }

    /**
     * Reports the printer as not active for the IDefine contract.
     */
    @Override
    public boolean getDEF_PRINTER_ACTIVE() {
        return false;
    }

  }
