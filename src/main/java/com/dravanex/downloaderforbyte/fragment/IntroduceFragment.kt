/*
 * Shows one page of an introduction guide: an image and a description picked by position from two
 * array resources. newInstance stores the position in the arguments Bundle, and onCreate reads it
 * back. initViews, called from onCreateView, then looks up both resource ids at that position and
 * binds them to the views.
 */
package com.dravanex.downloaderforbyte.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dravanex.downloaderforbyte.R

class IntroduceFragment : Fragment() {
    var index = 0
    var image: Int = 0
    var description: Int = 0

    lateinit var guideImageView: ImageView
    lateinit var descriptionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null)
            // Without arguments, index stays 0, so the first guide entry is shown.
            index = arguments!!.getInt(INDEX)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_introduce, container, false)
        initViews(view)
        return view
    }

    fun initViews(v: View) {
        guideImageView = v.findViewById(R.id.imageGuide)
        descriptionTextView = v.findViewById(R.id.descriptionGuide)
        // getResourceId returns 0 when the slot holds no resource, and recycle releases the
        // TypedArray after the lookup. For example, index 2 reads the third entry of both
        // guide_images and guide_description.
        image = resources.obtainTypedArray(R.array.guide_images).run { getResourceId(index, 0).also { recycle() } }
        description = resources.obtainTypedArray(R.array.guide_description).run { getResourceId(index, 0).also { recycle() } }
        // The description resource is a format string filled with the app name.
        descriptionTextView.text = getString(description, getString(R.string.app_name))

        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this).load(image).into(guideImageView)
    }

    companion object {
        const val INDEX: String = "index"
        const val DESCRIPTION: String = "description"
        /**
         * The values go in the arguments Bundle rather than in fields, so they survive when the
         * system recreates the fragment.
         */
        fun newInstance(index: Int, description: String): IntroduceFragment {
            val fragment = IntroduceFragment()
            val bundle = Bundle()
            bundle.putInt(INDEX, index)
            bundle.putString(DESCRIPTION, description)
            fragment.arguments = bundle
            return fragment
        }
    }

}
