package Utils

import android.widget.Spinner
import android.widget.TextView

/**
 * The tag of a form field's first view: its label, whether it is still required, and its
 * selection spinner.
 */
class FieldHolder(val fieldName: TextView, var fieldRequired: Boolean, val requestTypeSpinner: Spinner)
