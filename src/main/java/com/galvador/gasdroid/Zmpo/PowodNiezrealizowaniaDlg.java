/*
 * Shows a single-choice dialog of non-fulfilment reasons and saves the chosen reason's key for the
 * row named by _idKey. The labels are the values of the application's powodyNiezrealListActivity
 * map, in its iteration order. A click maps the label back to its key by searching that map for an
 * equal value. On OK, the handler writes the reason, opening and closing its own adapters only
 * when none was passed in. It then calls RefreshExternal.
 */
package com.galvador.gasdroid.Zmpo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galvador.gasdroid.Auth.LoginApplication;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;

import java.util.Map;

public class PowodNiezrealizowaniaDlg {
    public Context mContext;
    public int localPowodNiezrealizowania = 0;
    public CharSequence[] localPowodyNiezrealList;
    public DBGlobalAdapter dbZaladunek = null;
    public String _idKey = "-1";
    /**
     * Must be set before OK is pressed, because the handler unboxes it and the no-arg constructor
     * leaves it null.
     */
    public Boolean forKontrah;

    public PowodNiezrealizowaniaDlg(){
    }

    public PowodNiezrealizowaniaDlg(Context mContext, DBGlobalAdapter dbZaladunek, String _idKey, Boolean forKontrah) {
        this.mContext = mContext;
        this.dbZaladunek = dbZaladunek;
        this._idKey = _idKey;
        this.forKontrah = forKontrah;
    }

    /**
     * Returns right after show(), which does not wait for the user, so the result is always the
     * passed powod and never the choice. The powod value is also used as the checked list
     * position.
     */
    public int Execute(int powod) {
        localPowodNiezrealizowania = powod;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Powód niezrealizowania");
        int i = 0;
        // Sized from the same map the loop walks, so index i holds the i-th value in that map's
        // iteration order.
        localPowodyNiezrealList = new CharSequence[((LoginApplication) mContext.getApplicationContext()).powodyNiezrealListActivity.size()];
        for (Map.Entry<Integer, String> e : ((LoginApplication) mContext.getApplicationContext()).powodyNiezrealListActivity.entrySet()) {
            localPowodyNiezrealList[i] = e.getValue();
            i++;
        }

        builder.setSingleChoiceItems(localPowodyNiezrealList, localPowodNiezrealizowania, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // If two keys share a label, the first key in iteration order wins; if no value
                // matches, the previous key is kept.
                String selected = localPowodyNiezrealList[item].toString();
                for (Map.Entry<Integer, String> e : ((LoginApplication) mContext.getApplicationContext()).powodyNiezrealListActivity.entrySet()) {
                    if (selected.equals(e.getValue()))
                    {
                        localPowodNiezrealizowania = e.getKey();
                        break;
                    }
                }
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DBGlobalAdapter tempDbZam = null;
                boolean bDbOpenedHere = false;
                // bDbOpenedHere is true only when this handler opens the adapter itself, and only
                // then are the adapters closed below.
                if (dbZaladunek == null) {
                    //db jeszcze nie był otwarty
                    bDbOpenedHere = true;
                    dbZaladunek = new DBGlobalAdapter(mContext);
                    dbZaladunek.open();
                }
                if (bDbOpenedHere) {
                    // A second adapter is opened only in this case, so tempDbZam stays null when
                    // the caller supplied dbZaladunek.
                    tempDbZam = new DBGlobalAdapter(mContext);
                    tempDbZam.open();

                    // PowodyNiezrealizowani.OK has idn 0, so any other key calls
                    // updateZmNgZrealizowane with 3 for this _idKey.
                    if (localPowodNiezrealizowania != PowodyNiezrealizowani.OK.getIdn()) {
                        tempDbZam.updateZmNgZrealizowane(_idKey, 3);
                    }
                }

                if (forKontrah) {
                    dbZaladunek.updateZmPoPowodNiezrealizowania(_idKey, localPowodNiezrealizowania);

                    if (localPowodNiezrealizowania != PowodyNiezrealizowani.OK.getIdn()) {
                        // tempDbZam is non-null only when this handler opened the adapters;
                        // otherwise the caller's adapter writes the status.
                        if (tempDbZam != null) {
                            tempDbZam.updateZmPoStatus(_idKey, 3);
                        } else {
                            dbZaladunek.updateZmPoStatus(_idKey, 3);
                        }
                    }
                } else {
                    dbZaladunek.updateZmPoPowodNiezrealizowaniaForId(_idKey, localPowodNiezrealizowania);
                }

                // A caller-supplied adapter is left open for its owner. Resetting the field to
                // null makes a later OK open fresh adapters again.
                if (bDbOpenedHere) {
                    dbZaladunek.close();
                    dbZaladunek = null;
                    if (tempDbZam != null)
                        tempDbZam.close();
                }
                dialog.dismiss();
                RefreshExternal();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

        return localPowodNiezrealizowania;
    }

    /**
     * Empty hook, run after the dialog is dismissed; a subclass can override it to reload its
     * view.
     */
    public void RefreshExternal() {

    }

}
