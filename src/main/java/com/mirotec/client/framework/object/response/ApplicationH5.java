package com.mirotec.client.framework.object.response;

public class ApplicationH5 {
}
