/*
 * Gives Gson the History type through a TypeToken subclass.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import com.fenvaro.tools.soundmeter.models.History
import com.google.gson.reflect.TypeToken

class HistoryTypeToken internal constructor() : TypeToken<History>()
