/*
 * Runs IAsyncActivity.retrieveListDataInModel on a background thread behind a modal progress
 * dialog whose texts come from the activity. Back on the UI thread it either reports the captured
 * error through ErrorHelper or calls refreshViews, and then dismisses the dialog.
 */
package com.galvador.gasdroid.Base.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galvador.gasdroid.ErrorHandling.ErrorHelper;

public class AbstractSynchronizeDataTask extends AsyncTask<Void, Void, Boolean> {


	private ProgressDialog progressDialog;
	private Context mContext;
	private IAsyncActivity mActivity;
	private String errorString;
	



	public AbstractSynchronizeDataTask(final Context context, final IAsyncActivity activity) {
		mActivity = activity;
		mContext = context;

		// The back key calls onDialogCanceled on the activity but never cancels the task; because
		// onPreExecute makes the dialog non-cancelable, the dialog also stays up.
		progressDialog = new ProgressDialog(mContext) {
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				activity.onDialogCanceled();
			}
		};

	}



	@Override
	protected void onPreExecute() {
		progressDialog.setCancelable(false);
		progressDialog.setMessage(mActivity.getMessageDlg());
		progressDialog.setTitle(mActivity.getTitleDlg());
		progressDialog.show();
		super.onPreExecute();
	}



	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			
			mActivity.retrieveListDataInModel();
			
		} catch (Exception e) {
			// Exceptions stop here; only the message, or toString when the message is null,
			// crosses to onPostExecute.
			errorString = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}



	@Override
	protected void onPostExecute(Boolean result) {

		Log.i("DB", "Ukrycie dialogu: " + result);
		if (errorString != null && errorString.length() > 0) {
			ErrorHelper.throwError(mContext, errorString);
		} else {
			if (mActivity != null) {
				mActivity.refreshViews();
			}
		}
		progressDialog.dismiss();
		progressDialog = null;
	}



	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
