/*
 * Hosts an image editor for one attachment: the attachment's image is loaded into a
 * PhotoEditorView, and a toolbar applies brush, text, eraser, emoji, filter, crop and rotation
 * edits through a PhotoEditor. Tool and filter adapters, bottom sheets and dialogs call back into
 * this fragment, which forwards each choice to the editor and updates the current-tool label.
 * Callers must create it through newInstance so the attachment and output folder are set before
 * the view is built. Saving writes a PNG into that folder, points the attachment at the new file,
 * refreshes its thumbnail and pops the back stack.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Models.AttachmentsModel
import LanteRia.Common
import LanteRia.EditingToolsAdapter
import LanteRia.EmojiBSFragment
import LanteRia.FilterListener
import LanteRia.FilterViewAdapter
import LanteRia.ImageCropFragment
import LanteRia.PropertiesBSFragment
import LanteRia.TextEditorDialogFragment
import LanteRia.ToolType
import Utils.UtilsClass
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.balysv.materialripple.MaterialRippleLayout
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter
import ja.burhanrashid52.photoeditor.ViewType
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as the listener for every collaborator it creates, so the adapters, the properties sheet,
 * the emoji sheet and PhotoEditor all report back to the overrides below.
 */
class PhotoEditorFragment : Fragment(),
    OnPhotoEditorListener,
    View.OnClickListener,
    PropertiesBSFragment.Properties,
    EmojiBSFragment.EmojiListener,
    EditingToolsAdapter.OnItemSelected, FilterListener {

    /**
     * Folder that receives saved PNGs; saveImage dereferences it with !!.
     */
    private  var imageFolderFile: File? = null
    /**
     * Source image and destination of the edited result; its filePath is read to load and rotate
     * the image and is replaced after a successful save.
     */
    private var attachment: AttachmentsModel?=null

    private var mPhotoEditor: PhotoEditor? = null
    private var mPropertiesBSFragment: PropertiesBSFragment? = null
    private var mEmojiBSFragment: EmojiBSFragment? = null
    private var mWonderFont: Typeface? = null
    /**
     * Built with this as the listener, so a tap on a tool arrives in onToolSelected and a tap on a
     * filter arrives in onFilterSelected.
     */
    private var mEditingToolsAdapter: EditingToolsAdapter? = EditingToolsAdapter(this)
    private var mFilterViewAdapter: FilterViewAdapter? = FilterViewAdapter(this)
    private var mConstraintSet: ConstraintSet? = ConstraintSet()
    /**
     * Records whether the filter strip is slid in; onBackPressed reads it to close the strip
     * before anything else.
     */
    private var mIsFilterVisible: Boolean? = false
    /**
     * Cumulative rotation in degrees from the file on disk, changed in steps of 90.
     */
    private var rotationConstant: Float?=0f

    /**
     * Clears every field, so any callback that reaches a !! on one of them after detach throws;
     * the overrides below expect to run only while attached.
     */
    override fun onDetach() {
        imageFolderFile=null
        attachment=null
        mPhotoEditor=null
        mPropertiesBSFragment=null
        mEmojiBSFragment=null
        mWonderFont=null
        mEditingToolsAdapter=null
        mFilterViewAdapter=null
        mConstraintSet=null
        mIsFilterVisible=null
        rotationConstant=null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      return  inflater.inflate(R.layout.photo_editor_fragment_layout,container,false)
    }

    /**
     * Order matters: the source bitmap is set, initViews wires the toolbar, then PhotoEditor is
     * built over the same PhotoEditorView; attachment must already be set by newInstance or the !!
     * throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<PhotoEditorView>(R.id.pev_photoEditor).source.setImageBitmap(Common.rotatedImages(attachment!!.filePath!!))
        initViews()

        mPhotoEditor = PhotoEditor.Builder(requireActivity(), requireView().findViewById<PhotoEditorView>(R.id.pev_photoEditor))
            .setPinchTextScalable(true) // set flag to make text scalable when pinch
            .build() // build photo editor sdk

        mPhotoEditor!!.setOnPhotoEditorListener(this)

    }




    /**
     * Runs when the user taps text already placed on the image; the dialog opens with that text
     * and color, and onDone replaces the text of that same view.
     */
    override fun onEditTextChangeListener(rootView: View, text: String, colorCode: Int) {
        val textEditorDialogFragment = TextEditorDialogFragment.show((activity as AppCompatActivity?)!!, text, colorCode)
        textEditorDialogFragment.setOnTextEditorListener(object : TextEditorDialogFragment.TextEditor {
            override fun onDone(inputText: String, colorCode: Int) {
                mPhotoEditor!!.editText(rootView, inputText, colorCode)
                requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_text)
            }
        })
    }

    override fun onTouchSourceImage(event: MotionEvent) {
        Log.d("TAG", "onTouchView() called with: event = [$event]")
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgUndo -> mPhotoEditor!!.undo()
            R.id.imgRedo -> mPhotoEditor!!.redo()
            R.id.imgSave -> saveImage()
            R.id.imgClose -> onBackPressed()
        }
    }

    /**
     * This and the two methods below receive brush settings from the properties sheet registered
     * in initViews, and each one relabels the current tool as brush.
     */
    override fun onColorChanged(colorCode: Int) {
        mPhotoEditor!!.brushColor = colorCode
        requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_brush)
    }

    override fun onOpacityChanged(opacity: Int) {
        mPhotoEditor!!.setOpacity(opacity)
        requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_brush)
    }

    override fun onBrushSizeChanged(brushSize: Int) {
        mPhotoEditor!!.brushSize = brushSize.toFloat()
        requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_brush)
    }

    override fun onEmojiClick(emojiUnicode: String?) {
        mPhotoEditor!!.addEmoji(emojiUnicode!!)
        requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_emoji)
    }

    /**
     * The add, remove and start/stop change notifications are left empty, so among these listener
     * methods only text-edit taps and the touch log do any work.
     */
    override fun onAddViewListener(viewType: ViewType, numberOfAddedViews: Int) {

    }

    override fun onRemoveViewListener(viewType: ViewType, numberOfAddedViews: Int) {

    }

    override fun onStartViewChangeListener(viewType: ViewType) {

    }

    override fun onStopViewChangeListener(viewType: ViewType) {
    }

    /**
     * Shown only when the editor reports unsaved changes: save hands off to saveImage, which pops
     * the back stack on success; cancel keeps editing; discard pops without saving.
     */
    private  fun showSaveDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(requireContext().getString(R.string.imageEditorExitConfirmationMessage))
        builder.setPositiveButton(requireContext().getString(R.string.saveImageEditor)) { _: DialogInterface?, _: Int -> saveImage() }
        builder.setNegativeButton(requireContext().getString(R.string.cancel)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        builder.setNeutralButton(requireContext().getString(R.string.discardImageEditor)) { _: DialogInterface?, _: Int -> requireActivity().supportFragmentManager.popBackStack() }
        builder.create().show()
    }

    override fun onFilterSelected(photoFilter: PhotoFilter) {
        mPhotoEditor!!.setFilterEffect(photoFilter)
    }

    /**
     * Brush turns on drawing mode and opens the properties sheet; text opens an empty dialog and
     * adds a new text view on done; filter slides the strip in; crop hands the attachment and the
     * editor view to ImageCropFragment.
     */
    override fun onToolSelected(toolType: ToolType) {
        when (toolType) {
            ToolType.BRUSH -> {
                mPhotoEditor!!.setBrushDrawingMode(true)
                requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_brush)
                mPropertiesBSFragment!!.show(requireActivity().supportFragmentManager, mPropertiesBSFragment!!.tag)
            }
            ToolType.TEXT -> {
                val textEditorDialogFragment = TextEditorDialogFragment.show(activity as AppCompatActivity)
                textEditorDialogFragment.setOnTextEditorListener(object : TextEditorDialogFragment.TextEditor {
                    override fun onDone(inputText: String, colorCode: Int) {
                        mPhotoEditor!!.addText(inputText, colorCode)
                        requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_text)
                    }
                })
            }
            ToolType.ERASER -> {
                mPhotoEditor!!.brushEraser()
                requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_eraser)
            }
            ToolType.FILTER -> {
                requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.label_filter)
                showFilter(true)
            }
            ToolType.EMOJI -> mEmojiBSFragment!!.show(requireActivity().supportFragmentManager, mEmojiBSFragment!!.tag)

            ToolType.CROP -> {
                 UtilsClass.fragmentTransactions(activity = activity as AppCompatActivity?,
                    fragment = ImageCropFragment.newInstance(attachment!!,requireView().findViewById<PhotoEditorView>(R.id.pev_photoEditor)))
            }
            ToolType.ROTATELEFT -> {

                // The angle is always applied to the file on disk, not to the bitmap on screen, so
                // turns add up without compounding: left twice gives -180, then right once gives
                // -90, and the file is rotated by -90.
                rotationConstant=rotationConstant?.minus(90)

                requireView().findViewById<PhotoEditorView>(R.id.pev_photoEditor)?.apply {
                    source?.setImageBitmap(Common.rotateImage(attachment?.filePath!!, rotationConstant!!))
                }

            }
            ToolType.ROTATERIGHT -> {
                rotationConstant=rotationConstant?.plus(90)

                requireView().findViewById<PhotoEditorView>(R.id.pev_photoEditor)?.apply {
                    source?.setImageBitmap(Common.rotateImage(attachment?.filePath!!, rotationConstant!!))
                }

            }
            else -> {}
        }
    }

    /**
     * The file name joins the folder, a timestamp, the app name and a fixed suffix, so two saves
     * in the same second produce the same path.
     */
    private fun saveImage() {
        try {
            val format = SimpleDateFormat("yyyy-MM-DD hh-mm-ss ", Locale.getDefault())
            format.timeZone = TimeZone.getDefault()
            val file = File(
                imageFolderFile!!.absolutePath + "/"
                        + format.format(Calendar.getInstance().time) +
                        requireContext().getString(
                            R.string.app_name
                        ) + "].png"
            )

            mPhotoEditor!!.saveAsFile(
                file.absolutePath,
                object : PhotoEditor.OnSaveListener {
                    // Refreshes the thumbnail held by the attachment's view from the saved file,
                    // then repoints filePath so later rotation or crop use the edited image.
                    override fun onSuccess(imagePath: String) {
                        attachment!!.view.findViewById<ImageView>(R.id.image).setImageBitmap(
                            BitmapFactory.decodeFile(imagePath)
                        )
                        attachment!!.filePath = imagePath
                        requireActivity().supportFragmentManager.popBackStack()
                    }

                    // A failed save only logs; the fragment stays open with the edits still in
                    // place.
                    override fun onFailure(exception: Exception) {
                        exception.printStackTrace()
                    }
                })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Works on a copy of the root layout's current constraints and changes only the filter strip
     * before applying the copy back.
     */
    private fun showFilter(isVisible: Boolean) {
        mIsFilterVisible = isVisible
        mConstraintSet!!.clone(requireView().findViewById<ConstraintLayout>(R.id.rootView))
        // Visible pins both edges of the strip to the parent so it fills the width; hidden ties
        // its start to the parent's end and clears its end, which places it just past the right
        // edge.
        if (isVisible) {
            mConstraintSet!!.clear(requireView().findViewById<RecyclerView>(R.id.rvFilterView).id, ConstraintSet.START)
            mConstraintSet!!.connect(requireView().findViewById<RecyclerView>(R.id.rvFilterView).id, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet!!.connect(requireView().findViewById<RecyclerView>(R.id.rvFilterView).id, ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END)
        } else {
            mConstraintSet!!.connect(requireView().findViewById<RecyclerView>(R.id.rvFilterView).id, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet!!.clear(requireView().findViewById<RecyclerView>(R.id.rvFilterView).id, ConstraintSet.END)
        }
        // The 350 ms bounds change with an overshoot curve animates the strip between those two
        // positions.
        val changeBounds = ChangeBounds()
        changeBounds.duration = 350
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        // beginDelayedTransition has to run before applyTo so that the constraint change is
        // animated rather than jumped to.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.rootView), changeBounds)
        mConstraintSet!!.applyTo(requireView().findViewById<ConstraintLayout>(R.id.rootView))
    }

    /**
     * Back is handled in order: an open filter strip closes first and resets the label, unsaved
     * edits prompt the save dialog, and otherwise the fragment is popped.
     */
    private fun onBackPressed() {
        if (mIsFilterVisible!!) {
            showFilter(false)
            requireView().findViewById<TextView>(R.id.txtCurrentTool).setText(R.string.app_name)
        } else if (!mPhotoEditor!!.isCacheEmpty) {
            showSaveDialog()
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    /**
     * Creates the bottom sheets and registers this fragment as their listener, gives both
     * RecyclerViews horizontal layouts and their adapters, and routes undo, redo, save and close
     * to onClick.
     */
    private  fun initViews() {
        mWonderFont = Typeface.createFromAsset(requireActivity().assets, "beyond_wonderland.ttf")
        mPropertiesBSFragment = PropertiesBSFragment()
        mEmojiBSFragment = EmojiBSFragment().apply { this.setEmojiListener(this@PhotoEditorFragment)  }
        mPropertiesBSFragment!!.setPropertiesChangeListener(this)
        val llmTools = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvConstraintTools).layoutManager = llmTools
        requireView().findViewById<RecyclerView>(R.id.rvConstraintTools).adapter = mEditingToolsAdapter
        val llmFilters = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvFilterView).layoutManager = llmFilters
        requireView().findViewById<RecyclerView>(R.id.rvFilterView).adapter = mFilterViewAdapter
        requireView().findViewById<ImageView>(R.id.imgUndo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgRedo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgSave).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgClose).setOnClickListener(this)

        // The back icon and its ripple both lead to onBackPressed, while the action icon and its
        // ripple are hidden.
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
           onBackPressed()
        }
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text=getString(R.string.imageEditor)
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility=View.GONE
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility=View.GONE

    }
    companion object{
        /**
         * Sets the folder and attachment directly on the new instance's fields rather than through
         * an arguments Bundle.
         */
        fun newInstance(imageFolder: File,
            attachmentObject: AttachmentsModel
        ):PhotoEditorFragment =PhotoEditorFragment().apply {
            this.imageFolderFile = imageFolder
            this.attachment = attachmentObject
        }
    }
}
