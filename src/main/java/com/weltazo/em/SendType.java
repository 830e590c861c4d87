package com.weltazo.em;

public enum SendType {
	WAIT, SENDING, SUCCESSS, FAIL
}
