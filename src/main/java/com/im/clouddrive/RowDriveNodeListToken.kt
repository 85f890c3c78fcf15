/*
 * Gson type token that keeps the List<RowDriveNodeBean> element type at runtime.
 */
package com.im.clouddrive

import com.zenlenix.database.RowDriveNodeBean
import com.google.gson.reflect.TypeToken

class RowDriveNodeListToken : TypeToken<List<RowDriveNodeBean>>()
