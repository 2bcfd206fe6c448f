/*
 * RecyclerView adapter for a grid of selectable images. Each cell inflates item_image_select and
 * sizes the image and overlay squarely to the edge length given through setLayoutParams. Selected
 * items get a dimmed overlay and a check drawable on the frame's foreground, and Glide loads each
 * item's path into the image. The context and list come from the two-argument constructor, and
 * releaseResources clears them.
 */
package com.dalteza.myreceipts.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.model.ImageSelectModel
import java.util.ArrayList

class ImagesListAdapter : RecyclerView.Adapter<ImagesListAdapter.ItemViewHolder> {

    private var mAlbumsList: ArrayList<ImageSelectModel>? = null
    private var context: Context? = null
    private var layoutInflater: LayoutInflater? = null
    /**
     * Defaults to 0, so cells have zero size until setLayoutParams is called before binding.
     */
    private var size: Int = 0

    /**
     * Leaves list, context and inflater null; the two-argument constructor chains through it
     * before filling them.
     */
    constructor() : super()

    constructor(context: Context, imagesList: ArrayList<ImageSelectModel>) : this() {
        this.context=context
        this.mAlbumsList = imagesList
        this.layoutInflater = LayoutInflater.from(this.context)
    }


    override fun getItemCount(): Int {
        return mAlbumsList!!.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        if(mAlbumsList==null)
            return

        // Width and height share one value, so a size of 300 gives a 300x300 image with a matching
        // overlay.
        holder.mImageView.layoutParams.width = size
        holder.mImageView.layoutParams.height = size
        holder.viewSelect.layoutParams.width = size
        holder.viewSelect.layoutParams.height = size


        // Both branches set alpha and foreground because holders are recycled; otherwise a reused
        // cell would keep the previous item's selection mark.
        if (mAlbumsList!![position].isSelected) {
            holder.viewSelect.alpha = 0.4F
            holder.mFrame.foreground= context!!.resources.getDrawable(R.drawable.ic_circle_done)
        } else {
            holder.viewSelect.alpha = 0.0F
            holder.mFrame.foreground=null
        }

        // The placeholder shows while loading, and fitCenter scales the picture to fit inside the
        // square without cropping.
        Glide.with(context!!)
            .load(mAlbumsList!![position].path)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
            )
            .into(holder.mImageView)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_image_select,
            parent,
            false
        )
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var viewSelect: View = itemView.findViewById(R.id.viewAlpha)
        var mImageView: ImageView = itemView.findViewById(R.id.imgSelect)
        var mFrame: FrameLayout = itemView.findViewById(R.id.frameImage)
    }

    /**
     * Drops the list and context references; while the list is null, onBindViewHolder returns
     * early.
     */
    fun releaseResources(){
        mAlbumsList=null
        context=null
    }

    // Edge length applied to both width and height of each item
    fun setLayoutParams(mSize:Int){
        this.size=mSize
    }
}
