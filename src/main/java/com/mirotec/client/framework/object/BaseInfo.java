/*
 * Empty abstract base type; it declares no members for subclasses to inherit.
 */
package com.mirotec.client.framework.object;

public abstract class BaseInfo
{
}
