/*
 * Shared contract of the request classes in this package: each builds its XML body, parses the
 * reply, exposes its DataConnector and keeps an operation status and error message for the caller.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;

import java.io.IOException;
import java.io.InputStream;

public interface RequestService {

	public static final int OPERATION_FINISH = 127;
	public static final int OPERATION_BUSY = 128;
    public static final int OPERATION_FAILED = -1;
	public static final int OPERATION_NOOPT = 13;
	public static final int OPERATION_CANCEL = 7;
    /**
     * Parse status until a StatusCode is read.
     */
    public static final int STATUS_UNKNOWN = 8;
	
	public abstract String getPostXML();

	public abstract int getOperationStatus();

	public abstract void setOperationStatus(int status);

	public abstract void parse(InputStream is) throws IOException;

	public abstract void setErrorMessage(String error);

	public abstract String getErrorMessage();

	public abstract DataConnector getDataConnector();
}
