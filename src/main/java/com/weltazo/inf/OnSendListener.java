package com.weltazo.inf;

// The app hands it in; told how many rows a batch carried once the server took it.
public interface OnSendListener {
	void onSuccess(int count);
}
