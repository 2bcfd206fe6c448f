/*
 * Binds a list of AlbumSelectModel entries into square cells showing each album's name and its
 * cover, loaded through Glide. The secondary constructor supplies the context and the list. The
 * host sets the cell edge length with setLayoutParams before rows bind, and may call
 * releaseResources to drop the list and context.
 */
package com.dalteza.myreceipts.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.model.AlbumSelectModel
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView

import java.util.ArrayList

class AlbumListAdapter() : RecyclerView.Adapter<AlbumListAdapter.ItemViewHolder>() {

    var context: Context? = null
    var layoutInflater: LayoutInflater? = null
    var mAlbumsList: ArrayList<AlbumSelectModel>? = null
    /**
     * Edge length in pixels, used for both the width and the height of each cover; it stays 0
     * until setLayoutParams is called.
     */
    var size = 0

    constructor(context: Context, selectedImagesList: ArrayList<AlbumSelectModel>) : this() {
        this.context = context
        this.mAlbumsList = selectedImagesList
        this.layoutInflater = LayoutInflater.from(context)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTxtAlbumName: TextView = itemView.findViewById<CustomFontTextView>(R.id.txtAlbumName)
        var mImageView: ImageView = itemView.findViewById(R.id.imgAlbum)
    }

    override fun getItemCount(): Int {
        return mAlbumsList!!.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Binding is skipped once releaseResources has cleared the list.
        if (mAlbumsList != null) {
            // Writing into the existing layout params makes each cover a size-by-size square, e.g.
            // 300 gives 300x300.
            holder.mImageView.layoutParams.width = size
            holder.mImageView.layoutParams.height = size
            holder.mTxtAlbumName.text = mAlbumsList!![position].name

            // Glide shows image_placeholder until the cover loads, then center-crops it to fill
            // the square.
            Glide.with(context!!)
                    .load(mAlbumsList!![position].cover)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.image_placeholder)
                            .centerCrop()
                    )
                    .into(holder.mImageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Inflates with the stored context rather than the parent's, so it relies on the secondary
        // constructor having set it.
        val v = LayoutInflater.from(context).inflate(R.layout.item_album_select, parent, false)
        return ItemViewHolder(v)
    }

    fun releaseResources() {
        this.mAlbumsList = null
        context = null
    }

    fun setLayoutParams(size: Int) {
        this.size = size
    }
}
