/*
 * Gives Gson the full generic type for the saved filter map.
 */
package com.im.search.glob.filter

import com.google.gson.reflect.TypeToken
import com.im.search.model.SearchFilter

class FilterMapTypeToken : TypeToken<LinkedHashMap<String, SearchFilter>>()
