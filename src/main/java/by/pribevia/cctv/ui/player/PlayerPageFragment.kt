/*
 * One player page: it inflates a ZoomableTextureView and keeps a Surface, built from its
 * SurfaceTexture, in step with the texture lifecycle. onViewCreated calls restartSurface, which
 * clears the surface and registers this fragment as the listener, and the texture callbacks then
 * create, replace or release the Surface. setSound sets the ExoPlayer volume on the PlayerFragment
 * in the container.
 */
package by.pribevia.cctv.ui.player

import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.player.zoom.ZoomableTextureView

import logcat.logcat

class PlayerPageFragment : BaseFragment(), TextureView.SurfaceTextureListener {
    private var playerPosition: Int = 0

    /**
     * Returns a new fragment that holds the page position; the receiver is not changed.
     */
    fun newInstance(position: Int): PlayerPageFragment {
        val playerPageFragment = PlayerPageFragment()
        playerPageFragment.playerPosition = position
        return playerPageFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exo_player_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restartSurface()
    }

    private var isAfterPermissionResult = false

    /**
     * Does nothing unless the container holds a PlayerFragment with a non-null player; the default
     * of 1F is full volume.
     */
    fun setSound(sound: Float = 1F) {
        (mainActivity.supportFragmentManager.findFragmentById(mainActivity.containerID) as? PlayerFragment)?.let {
            if (it.exoPlayer != null) {
                it.exoPlayer?.volume = sound
            }
        }
    }

    /**
     * Null until a texture callback creates it, and null again after a destroy or restartSurface.
     */
    var surface: Surface? = null
    /**
     * Drops the current Surface reference and registers the listener again, so a later texture
     * callback rebuilds the Surface.
     */
    fun restartSurface() {
        surface = null
        if (view!!.findViewById<ZoomableTextureView>(R.id.simpleExoPlayerView)?.surfaceTextureListener != null) {
            view!!.findViewById<ZoomableTextureView>(R.id.simpleExoPlayerView)?.surfaceTextureListener = null
        }
        view!!.findViewById<ZoomableTextureView>(R.id.simpleExoPlayerView)?.surfaceTextureListener = this
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        logcat { "onSurfaceTextureAvailable" }
        if (surface == null) {
            logcat { "onSurfaceTextureAvailable" }
            surface = Surface(texture)
        } else {
            // The old Surface is released before it is replaced so that it is not leaked.
            surface?.release()
            surface = Surface(texture)
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        this.surface?.release()
        this.surface = Surface(texture)
        logcat { "onSurfaceTextureSizeChanged: width = $width height = $height" }
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        logcat { "onSurfaceTextureDestroyed" }
        this.surface?.release()
        this.surface = null
        // Returning true lets the TextureView release the SurfaceTexture.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        // Rebuilds the Surface on a frame update if restartSurface cleared it while the texture
        // was already live.
        if (this.surface == null) {
            this.surface = Surface(texture)
        }
    }
}
