/*
 * Fills three text views from the starting intent's VideoName, view and download extras, then
 * plays the VideoLink extra in the video view as soon as the screen is created.
 */
package com.calvolia.samrajya.godstatus.activity

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.calvolia.samrajya.godstatus.R

class DetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // ?. skips any of these views that the layout lacks, so a missing view does not throw.
        findViewById<TextView>(R.id.txtName)?.text = intent.getStringExtra("VideoName")
        findViewById<TextView>(R.id.txtView)?.text = intent.getStringExtra("view") + " views"
        findViewById<TextView>(R.id.txtDownload)?.text = intent.getStringExtra("download") + " downloads"

        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView?.setVideoURI(Uri.parse(intent.getStringExtra("VideoLink")))
        videoView?.start()
    }
}
