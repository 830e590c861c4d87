package com.weltazo.inf;

public interface NetListener {
	void onSuccess(Object object, String date);

	void onFailure(Object object, Exception date);
}
