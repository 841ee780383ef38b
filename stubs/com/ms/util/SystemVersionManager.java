/*
 * Stand-in for the Microsoft VM's com.ms.util.SystemVersionManager. No Microsoft VM runs here, so the
 * version properties it reports are empty.
 */
package com.ms.util;

import java.util.Properties;

public class SystemVersionManager
{
	public static Properties getVMVersion()
	{
		return new Properties();
	}
}
