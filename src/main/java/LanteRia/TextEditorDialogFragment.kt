/*
 * Lets the user type a text and pick its colour; the dialog's views (an edit box, a horizontal
 * colour row and a Done button) are built in code. show() passes the starting text and colour as
 * arguments, and onCreateView reads them back. Picking a colour updates both the stored colour and
 * the edit box's text colour. Done closes the dialog and, only when the text is not empty, hands
 * the text and the last picked colour to the listener set by setOnTextEditorListener.
 */
package LanteRia

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Dialog to type a text for the photo and pick its colour. Done reports the text and colour when
 * the text is not empty.
 */
class TextEditorDialogFragment : DialogFragment() {

    interface TextEditor {
        fun onDone(inputText: String, colorCode: Int)
    }

    private var mTextEditor: TextEditor? = null
    /**
     * Black until onCreateView replaces it with the colour from the arguments; after that, each
     * colour tap overwrites it.
     */
    private var mColorCode: Int = Color.BLACK

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        // requireArguments throws if the fragment was created without the bundle that show()
        // attaches.
        mColorCode = requireArguments().getInt(EXTRA_COLOR_CODE)

        val editText = EditText(context)
        editText.setText(requireArguments().getString(EXTRA_INPUT_TEXT))
        editText.setTextColor(mColorCode)

        val colors = RecyclerView(context)
        colors.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The row's size does not depend on its items, so adapter changes need not remeasure it.
        colors.setHasFixedSize(true)
        val colorPickerAdapter = ColorPickerAdapter(requireActivity())
        colorPickerAdapter.setOnColorPickerClickListener(object : ColorPickerAdapter.OnColorPickerClickListener {
            override fun onColorPickerClickListener(colorCode: Int) {
                mColorCode = colorCode
                editText.setTextColor(colorCode)
            }
        })
        colors.adapter = colorPickerAdapter

        val done = Button(context)
        done.setText(R.string.ok)
        done.setOnClickListener {
            // Dismissing first closes the dialog in every case; when the text is empty, nothing is
            // reported.
            dismiss()
            val inputText = editText.text.toString()
            if (inputText.isNotEmpty()) mTextEditor?.onDone(inputText, mColorCode)
        }

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        root.addView(editText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The colour row fills the width and is 48 dp high, for example 144 px at density 3.0.
        root.addView(colors, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * context.resources.displayMetrics.density).toInt()))
        root.addView(done, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    fun setOnTextEditorListener(textEditor: TextEditor) {
        mTextEditor = textEditor
    }

    companion object {
        private const val EXTRA_INPUT_TEXT = "extra_input_text"
        private const val EXTRA_COLOR_CODE = "extra_color_code"
        /**
         * Used as the fragment manager tag, so the shown dialog can be found by its class name.
         */
        private val TAG = TextEditorDialogFragment::class.java.simpleName

        /**
         * Shows the dialog with the text and colour to start from.
         */
        fun show(appCompatActivity: AppCompatActivity, inputText: String = "", colorCode: Int = Color.BLACK): TextEditorDialogFragment {
            val fragment = TextEditorDialogFragment()
            val args = Bundle()
            args.putString(EXTRA_INPUT_TEXT, inputText)
            args.putInt(EXTRA_COLOR_CODE, colorCode)
            fragment.arguments = args
            fragment.show(appCompatActivity.supportFragmentManager, TAG)
            return fragment
        }
    }
}
