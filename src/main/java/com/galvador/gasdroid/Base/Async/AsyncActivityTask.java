/*
 * Same load-then-refresh flow as AbstractSynchronizeDataTask, but with fixed dialog texts, final
 * lifecycle methods and a back key that cancels the task.
 */
package com.galvador.gasdroid.Base.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galvador.gasdroid.ErrorHandling.ErrorHelper;

public class AsyncActivityTask extends AsyncTask<Void, Void, Void> {

	private final Context mContext; 
	private ProgressDialog progressDialog;
	private final IAsyncActivity mActivity;
	private String errorString;

	public AsyncActivityTask(final Context context, final IAsyncActivity activity) {
		mActivity = activity;
		mContext = context;
		progressDialog = new ProgressDialog(context) {
			@Override
			public void onBackPressed() {
				// cancel(true) interrupts the worker, and a cancelled AsyncTask skips
				// onPostExecute, so neither refreshViews nor the error report runs; the dialog
				// closes through the back press itself.
				AsyncActivityTask.this.cancel(true);
				super.onBackPressed();
				activity.onDialogCanceled();
			}
		};
	}



	@Override
	protected final void onPreExecute() {
		progressDialog.setMessage("Praca wre");
		progressDialog.setTitle("Praca wre");
		progressDialog.show();
		super.onPreExecute();
	}



	@Override
	protected final Void doInBackground(Void... params) {

		try {
			mActivity.retrieveListDataInModel();
		} catch (Exception e) {
			errorString = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}



	@Override
	protected final void onPostExecute(Void result) {

		// An empty message counts as success, so refreshViews runs.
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

}
