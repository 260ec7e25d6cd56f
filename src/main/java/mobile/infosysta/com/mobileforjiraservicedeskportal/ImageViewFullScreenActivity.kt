/*
 * Shows one image full screen from the file path in the "imagePath" intent extra, under a header
 * with back, share and open actions. onCreate chooses how to draw the image: the bitmap from
 * Common.rotatedImages goes into the gesture view, or Glide loads the path. initHeader then wires
 * the header. Each action reads the same extra again when tapped, so the path has to stay in the
 * intent for the activity's whole life.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import LanteRia.Common
import Utils.UtilsClass
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alexvasilkov.gestures.views.GestureImageView
import com.balysv.materialripple.MaterialRippleLayout
import com.bumptech.glide.Glide
import java.util.Locale

class ImageViewFullScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_view_full_screen_fragment)

        // The test is a substring search on the lowercased path. For example, "a.jpg" gives -1 and
        // takes the bitmap branch, while "photo.GIF" or any path with a folder named "gifs" goes
        // to Glide.
        if(intent.hasExtra("imagePath") && intent.getStringExtra("imagePath")?.toLowerCase(Locale.ROOT)?.indexOf("gif") == -1){
            val file : String = intent.getStringExtra("imagePath")!!
            findViewById<GestureImageView>(R.id.snappy_image_viewer).setImageBitmap(Common.rotatedImages(file))
        }else if((intent.getStringExtra("imagePath")?.toLowerCase(Locale.ROOT)?.indexOf("gif")) != -1){
            Glide.with(this).load(intent.getStringExtra("imagePath")!!).into(findViewById<ImageView>(R.id.snappy_image_viewer))
        }
        // This runs after setContentView, because initHeader looks up the header views in the
        // inflated layout.
        initHeader()
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun initHeader() {
        findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.share_image)
        findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).setImageResource(R.drawable.photo_gallery)
        findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {finish()}
        findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener { finish() }
        // The icon and its ripple wrapper get the same share handler, so a tap on either shares
        // the file. Any failure, including a missing extra hitting !!, is only printed.
        findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setOnClickListener{
            try{
                UtilsClass.handleShareFileProvider(applicationContext, intent.getStringExtra("imagePath")!!, getString(R.string.shareImageVia))
            }catch (exc: Exception){
                exc.printStackTrace()
            }
        }
        findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener {
            try{
                UtilsClass.handleShareFileProvider(applicationContext, intent.getStringExtra("imagePath")!!, getString(R.string.shareImageVia))
            }catch (exc: Exception){
                exc.printStackTrace()

            }
        }
        // This makes the second action slot visible here, before its two listeners are attached.
        findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).visibility = View.VISIBLE
        // Unlike sharing, which passes applicationContext, opening the file passes the activity
        // itself as the context.
        findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).setOnClickListener{
            try{
               UtilsClass.handleFileProvider(this, intent.getStringExtra("imagePath")!!)
            }catch (exc : Exception){
                exc.printStackTrace()
            }
        }
        findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).setOnClickListener{
            try{
                UtilsClass.handleFileProvider(this, intent.getStringExtra("imagePath")!!)
            }catch (exc : Exception){
                exc.printStackTrace()
            }

        }
        findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getString(R.string.imagePreview)

    }
}
