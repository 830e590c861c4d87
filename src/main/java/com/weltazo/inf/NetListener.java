package com.weltazo.inf;

public interface NetListener {
	void onSuccess(Object object, String body);

	void onFailure(Object object, Exception e);
}
