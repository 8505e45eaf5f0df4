/*
 * Captures one stack trace element as a JSON frame with function, module, file, line and in-app
 * fields.
 */
package io.privonor.core.net

import org.json.JSONException
import org.json.JSONObject

class StackFrame(stackTraceElement: StackTraceElement) : JsonSerializable {
    val function: String = stackTraceElement.methodName
    val module: String = stackTraceElement.className
    val fileName: String? = stackTraceElement.fileName
    /**
     * This also takes the file name, since StackTraceElement carries no absolute path.
     */
    val absPath: String? = stackTraceElement.fileName
    val lineNumber: Int = stackTraceElement.lineNumber
    /**
     * A frame is in-app when JsonConverter does not treat its class name as an external package.
     */
    val inApp: Boolean = !JsonConverter.isExternalPackage(module)

    /**
     * A null file name leaves out both filename and abs_path, because org.json put with a null
     * value removes the key.
     */
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject()
            .put("function", function)
            .put("module", module)
            .put("filename", fileName)
            .put("abs_path", absPath)
            .put("lineno", lineNumber)
            .put("in_app", inApp)
    }
}
