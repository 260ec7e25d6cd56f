package Fields

import Models.UserInfoModel
import Utils.LogFileClass
import Utils.UtilsClass
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * A cloud bundled field (extension for Jira bundled fields): a group of rows, each with the
 * bundle's sub-fields side by side in the order of the bundle's layout. The definition is read
 * from the extension with the portal's JWT. Values are sent as the issue property
 * "com.deviniti.extension.bundledfield_<id>": one array per sub-field, one entry per row (text for
 * text types, the option key for single choice, an array of keys for multiple choice).
 */
class BundleGroupFields(
    private val activity: Activity,
    private val rootView: RelativeLayout,
    val bundleFieldId: String,
    private val jwtString: String,
    private val userInfoModel: UserInfoModel,
    private val onClick: () -> Unit
) {
    /**
     * Inflated without a parent, so the layout's root params are not applied until the caller adds
     * the view.
     */
    private val fieldView: View = LayoutInflater.from(activity).inflate(R.layout.bundle_field_group_create_layout, null)
    private var layout: JSONArray = JSONArray()
    private var subFields: JSONObject = JSONObject()

    // One map per row: sub-field key to the view that holds its value.
    private val rows = ArrayList<Pair<View, LinkedHashMap<String, View>>>()

    init {
        // The indicator stays until the definition arrives or the request fails.
        fieldView.findViewById<ProgressBar>(R.id.pb_bundleFieldsIndicator).visibility = View.VISIBLE
        UtilsClass().doPromise(
            activity as FragmentActivity,
            mapOf(userInfoModel.authentication, "Content-Type" to "application/json", "Authorization" to "JWT $jwtString"),
            "BundleGroupFields",
            "https://extension-cloud.herokuapp.com/customer-portal/bundled-fields/$bundleFieldId"
        ).success {
            // The promise may settle off the main thread, so view changes are posted back to it.
            activity.runOnUiThread { setBundle(it as JSONObject) }
        }.fail {
            // On failure only the indicator hides. No row is built, layout stays empty and
            // getValues returns an empty object.
            activity.runOnUiThread {
                fieldView.findViewById<ProgressBar>(R.id.pb_bundleFieldsIndicator).visibility = View.GONE
            }
        }
    }

    fun getField(): View {
        return fieldView
    }

    private fun setBundle(bundle: JSONObject) {
        fieldView.findViewById<ProgressBar>(R.id.pb_bundleFieldsIndicator).visibility = View.GONE
        fieldView.findViewById<TextView>(R.id.tv_bundleContainerTitle).text = bundle.optString("name", "")
        layout = bundle.optJSONArray("layout") ?: JSONArray()
        subFields = bundle.optJSONObject("subfields") ?: JSONObject()
        // The first row is built only once the layout and sub-fields are known.
        addRow()
    }

    private fun addRow() {
        val container = fieldView.findViewById<LinearLayout>(R.id.ll_mainBundleContainer)
        val row = LayoutInflater.from(activity).inflate(R.layout.bundle_container_layout, container, false)
        row.findViewById<TextView>(R.id.tv_bundleTitle).text = fieldView.findViewById<TextView>(R.id.tv_bundleContainerTitle).text
        val inputs = LinkedHashMap<String, View>()
        val fieldsContainer = row.findViewById<LinearLayout>(R.id.ll_bundleFiledContainer)
        for (i in 0 until layout.length()) {
            val key = layout.getJSONObject(i).optString("i", "")
            // A layout entry with no sub-field definition gets no input, and getValues writes an
            // empty array for its key.
            val subField = subFields.optJSONObject(key) ?: continue
            val label = TextView(activity)
            label.text = subField.optString("name", "")
            fieldsContainer.addView(label)
            val input = createInput(subField)
            fieldsContainer.addView(input)
            inputs[key] = input
        }
        row.findViewById<TextView>(R.id.tv_addBundleItem).setOnClickListener {
            // The caller is told before the new row exists.
            onClick()
            addRow()
        }
        row.findViewById<ImageView>(R.id.iv_deleteBundleGroup).setOnClickListener {
            // The first row stays, so the bundle always has a row to fill in.
            if (rows.size > 1) {
                // Rows are matched by their view, so only the row whose delete icon was tapped is
                // dropped.
                rows.removeAll { it.first == row }
                container.removeView(row)
            }
        }
        rows.add(Pair(row, inputs))
        container.addView(row)
    }

    private fun createInput(subField: JSONObject): View {
        val options = subField.optJSONArray("options") ?: JSONArray()
        return when (subField.optString("type")) {
            "SELECT", "RADIO" -> Spinner(activity).apply {
                // The leading empty entry makes position 0 mean "no choice", so option o sits at
                // position o + 1, which getValue undoes.
                val values = arrayListOf("")
                for (o in 0 until options.length()) values.add(options.getJSONObject(o).optString("value", ""))
                adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, values)
            }
            "CHECKBOX", "MULTISELECT" -> LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                for (o in 0 until options.length()) {
                    addView(CheckBox(activity).apply { text = options.getJSONObject(o).optString("value", "") })
                }
            }
            else -> EditText(activity)
        }
    }

    // The value of one sub-field in one row, as it goes into the property.
    private fun getValue(key: String, input: View): Any {
        val options = subFields.optJSONObject(key)?.optJSONArray("options") ?: JSONArray()
        return when (input) {
            is Spinner -> if (input.selectedItemPosition > 0) options.getJSONObject(input.selectedItemPosition - 1).optInt("key") else 0
            is EditText -> input.text.toString()
            is LinearLayout -> {
                val keys = JSONArray()
                // Checkbox o stands for option o, because createInput adds one checkbox per option
                // in the same order.
                for (o in 0 until input.childCount) if ((input.getChildAt(o) as CheckBox).isChecked) keys.put(options.getJSONObject(o).optInt("key"))
                keys
            }
            else -> ""
        }
    }

    private fun isEmpty(value: Any): Boolean {
        // 0 is the spinner's "no choice" value, so a choice whose key is 0 also counts as empty.
        return value == 0 || value == "" || (value is JSONArray && value.length() == 0)
    }

    // Sub-field key to the array of its values, one per row.
    private fun getValues(): JSONObject {
        val values = JSONObject()
        for (i in 0 until layout.length()) {
            val key = layout.getJSONObject(i).optString("i", "")
            val column = JSONArray()
            // Rows keep the order they were added in, so entry n of every column belongs to row n.
            for (row in rows) row.second[key]?.let { column.put(getValue(key, it)) }
            values.put(key, column)
        }
        return values
    }

    /**
     * The content of the bundle's value object, escaped to sit inside the bundled-fields property
     * string.
     */
    val fieldDataForAPICall: String
        get() {
            val values = getValues().toString()
            // Backslashes are escaped before quotes so the backslashes added for quotes are not
            // doubled. Example: {"10":["a"]} loses its braces to "10":["a"], then becomes
            // \"10\":[\"a\"].
            return values.substring(1, values.length - 1).replace("\\", "\\\\").replace("\"", "\\\"")
        }

    /**
     * Opens the request properties with this bundle's property; the caller appends the rest.
     */
    val aPICallData: String
        get() = "{" + JSONObject.quote("com.deviniti.extension.bundledfield_$bundleFieldId") + ":" + JSONObject.quote(getValues().toString())

    /**
     * One pair (the bundle's title, one "required-<message>" per required sub-field that is empty
     * in some row), in the form the other fields' errors take; empty when nothing is missing.
     */
    val stringError: ArrayList<Pair<String, ArrayList<String>>>
        get() {
            val errors = ArrayList<String>()
            try {
                for (i in 0 until layout.length()) {
                    val key = layout.getJSONObject(i).optString("i", "")
                    val subField = subFields.optJSONObject(key) ?: continue
                    // A required sub-field is reported once, however many rows leave it empty.
                    if (subField.optBoolean("required", false) && rows.any { row -> row.second[key]?.let { isEmpty(getValue(key, it)) } == true })
                        errors.add("required-" + subField.optString("name", "") + " " + activity.getString(R.string.isRequired))
                }
            } catch (e: Exception) {
                val lfc = LogFileClass(activity)
                lfc.error("======> BundleGroupFields stringError Exception")
                lfc.exception(e)
                lfc.error("======> BundleGroupFields stringError Exception")
            }
            return if (errors.isEmpty()) arrayListOf() else arrayListOf(fieldView.findViewById<TextView>(R.id.tv_bundleContainerTitle).text.toString() to errors)
        }
}
