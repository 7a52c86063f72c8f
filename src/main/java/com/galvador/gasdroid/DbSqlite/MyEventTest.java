/*
 * Declares a one-method callback whose OnFinish returns a Boolean.
 */
package com.galvador.gasdroid.DbSqlite;

public interface MyEventTest {
	public Boolean OnFinish();
}
