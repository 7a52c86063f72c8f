package com.galvador.gasdroid.Base.Async;

import java.io.IOException;

/**
 * Callbacks the async tasks drive: loading runs off the UI thread, and the other methods run on
 * it.
 */
public interface IAsyncActivity {
	
	public void retrieveListDataInModel() throws IOException;
	
	public void refreshViews();
	
	public String getTitleDlg();
	
	public String getMessageDlg();

	void onDialogCanceled();
	
}
