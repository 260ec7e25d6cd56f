/*
 * Plays the local video named by the intent's "videoPath" extra in a VideoView with a
 * MediaController. Playback resumes at a saved offset after recreation. onSaveInstanceState stores
 * the current position, onRestoreInstanceState reads it into position, and the prepared listener
 * seeks there before starting. The header can finish the activity, share the file through
 * handleShareFileProvider, or open it through handleFileProvider. A playback error also hands the
 * file to handleFileProvider.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.balysv.materialripple.MaterialRippleLayout
import kotlinx.android.synthetic.main.activity_video_player.*

class VideoPlayer : AppCompatActivity() {

    private var mediaController: android.widget.MediaController? = null
    // Playback offset in milliseconds. It starts at 0, so a fresh launch plays from the beginning.
    private var position: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        initHeader()

        // Creates the controller at most once per instance and attaches it to the video view.
        if (mediaController == null) {
            mediaController = MediaController(this)

            mediaController!!.setAnchorView(vv_videoView)

            vv_videoView.setMediaController(mediaController)
        }

        // getStringExtra returns null when the extra is missing.
        vv_videoView.setVideoPath(intent?.getStringExtra("videoPath"))

        vv_videoView.requestFocus()
        // Runs after the video has been prepared. It seeks to whatever position holds at that
        // point, for example 42000 after a restore resumes playback at 42 s.
        vv_videoView.setOnPreparedListener { mediaPlayer ->
            vv_videoView.seekTo(position!!)

            vv_videoView.start()

            // Re-anchors the controller whenever the video size changes, so its placement follows
            // the view.
            mediaPlayer.setOnVideoSizeChangedListener { _, _, _ ->
                mediaController!!.setAnchorView(vv_videoView)
            }
        }

        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own. The file is then offered to handleFileProvider instead.
        vv_videoView.setOnErrorListener { _, _, _ ->
            UtilsClass.handleFileProvider(applicationContext, intent?.getStringExtra("videoPath")!!, "video/*")
            true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the position before pausing, so the stored value is where playback stopped.
        outState.putInt("CurrentPosition", vv_videoView.currentPosition)
        vv_videoView.pause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt yields 0 when the key is absent, which replays from the start.
        position = savedInstanceState.getInt("CurrentPosition")
        vv_videoView.seekTo(position!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        position = null
        mediaController = null
    }

    // Sets the header icons and title and wires each icon together with its ripple wrapper to the
    // same action.
    private fun initHeader() {
        header.findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.share_image)
        header.findViewById<ImageView>(R.id.iv_action2).setImageResource(R.drawable.photo_gallery)
        header.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
            finish()
        }
        header.findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            UtilsClass.handleShareFileProvider(this, intent?.getStringExtra("videoPath")!!, getString(R.string.shareVideoVia), "video/*")
        }
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener {
            UtilsClass.handleShareFileProvider(this, intent?.getStringExtra("videoPath")!!, getString(R.string.shareVideoVia), "video/*")
        }
        // Makes the second action slot visible. Its icon and ripple both pass the file to
        // handleFileProvider.
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).visibility = View.VISIBLE
        header.findViewById<ImageView>(R.id.iv_action2).setOnClickListener {
            UtilsClass.handleFileProvider(applicationContext, intent?.getStringExtra("videoPath")!!, "video/*")
        }
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).setOnClickListener {
            UtilsClass.handleFileProvider(applicationContext, intent?.getStringExtra("videoPath")!!, "video/*")
        }
        header.findViewById<TextView>(R.id.tv_title).text = getString(R.string.videoPlayer)

    }
}
