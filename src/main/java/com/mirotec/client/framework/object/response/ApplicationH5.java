package com.mirotec.client.framework.object.response;

/**
 * An H5 application of the attendance list; the app reads none of it.
 */
public class ApplicationH5 {
}
