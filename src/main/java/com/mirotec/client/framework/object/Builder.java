/*
 * Generic interface for objects that produce a T through build().
 */
package com.mirotec.client.framework.object;

public interface Builder<T>
{
	T build();
}
