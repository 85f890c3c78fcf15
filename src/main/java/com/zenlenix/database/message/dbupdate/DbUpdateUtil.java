/*
 * Exposes a static init method whose body performs no work.
 */
package com.zenlenix.database.message.dbupdate;

public class DbUpdateUtil {
    public static void init(){
    }
}
