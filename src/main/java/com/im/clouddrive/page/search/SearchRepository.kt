/*
 * Builds a SQL where clause from the search filters and passes it to driveDBManager.searchNodes.
 * The clause matches names containing the key, adds an update-time range and a folder or file-type
 * restriction when set, and scopes the query by location id and trash flag. The found nodes then
 * go through dealData. An empty key returns an empty list without querying.
 */
package com.im.clouddrive.page.search

import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.greendaogen.RowDriveNodeBeanDao.Properties
import com.im.clouddrive.SelectItemType
import com.im.clouddrive.page.CloudDriveBaseRepository

class SearchRepository : CloudDriveBaseRepository() {

    fun search(parameter: SearchParameter): List<RowDriveNodeBean> {
        if (parameter.key.isNullOrEmpty()) return listOf()
        // Single quotes are doubled so the key stays inside the SQL string literal
        val escapedKey = parameter.key?.replace("'", "''")
        var where = "where " + Properties.Name.columnName + " like '%${escapedKey}%'"
        // The range applies only when both bounds are set, so a single bound is ignored. Both ends
        // are inclusive: with 100 and 200, times 100 and 200 both match.
        if (parameter.startTime != null && parameter.endTime != null) {
            val column = Properties.UpdateTime.columnName
            where += " and (${column} >= ${parameter.startTime} and ${column} <= ${parameter.endTime})"
        }
        if (parameter.type != null) {
            // FOLDER filters on the folder flag. Other types compare FileType to getTypeString,
            // and a null or empty type string adds no filter.
            if (parameter.type == SelectItemType.FOLDER) {
                where += (" and " + Properties.IsFolder.columnName + " = 1")
            } else {
                val typeString = parameter.type?.getTypeString()
                if (!typeString.isNullOrEmpty()) {
                    val column = Properties.FileType.columnName
                    where += " and ${column} = '$typeString'"
                }
            }
        }
        // A null location passes a null id to searchNodes.
        val nodes =
            driveDBManager.searchNodes(parameter.location?.id, parameter.isTrash, where)
        return dealData(nodes, false)
    }

}
