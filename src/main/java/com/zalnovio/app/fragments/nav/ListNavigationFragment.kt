/*
 * Shows the pages from a start index onward as a vertical list and reports each tap to the
 * listener with the page's absolute index. The start index travels in the arguments Bundle filled
 * by newInstance, and isRtl() chooses the right-to-left or left-to-right layouts for both the
 * screen and its rows. onViewCreated builds the adapter, layout manager, inset divider and colours
 * on the list.
 */
package com.zalnovio.app.fragments.nav

import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalnovio.app.R
import com.zalnovio.app.Utils
import com.zalnovio.app.layout.LayoutApplier
import com.zalnovio.app.utils.getPx
import com.zalnovio.app.utils.recycler_view.DividerWithoutLastItemDecoration

class ListNavigationFragment(private val navigationListener: NavigationListener) : HomePageNavigationFragment(
        navigationListener) {

    private val layoutResId = if (isRtl()) R.layout.list_navigation_layout_rtl else R.layout.list_navigation_layout_ltr

    override fun getLayoutResId(): Int = layoutResId

    /**
     * Read from arguments on every access, so it is 0 when arguments or the key are missing.
     */
    private val startIndex: Int
        get() = arguments?.getInt(KEY_START_INDEX, DEFAULT_START_INDEX) ?: DEFAULT_START_INDEX

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val listItemLayoutRes = if (isRtl()) R.layout.list_item_view_rtl else R.layout.list_item_view_ltr
        // The adapter reports a position within the sublist, so startIndex is added back; with
        // startIndex 3, row 0 opens page 3.
        val menuAdapter = MenuAdapter(listItemLayoutRes) { index ->
            navigationListener.onPageClicked(startIndex + index)
        }
        // subList throws unless startIndex lies between 0 and mPages.size.
        menuAdapter.setList(mPages.subList(startIndex, mPages.size))

        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = menuAdapter
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)

        val dividerDrawable = ResourcesCompat.getDrawable(
                resources,
                R.drawable.divider_nav_list,
                null
        )!!
        // The spacing is inset on the left and right of the divider only, with none on top or
        // bottom.
        val spacing = getPx(DIVIDER_SPACING_DP)
        val insetDrawable =
                InsetDrawable(
                        dividerDrawable,
                        spacing, 0, spacing, 0
                )
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerWithoutLastItemDecoration(insetDrawable))
        LayoutApplier.getInstance().applyColors(view)

        view.findViewById<ImageView>(R.id.infoButton).setOnClickListener { Utils.Navigation.openInfoFragment(activity) }

    }

    override fun shouldHaveInfoButton(): Boolean = false

    companion object {
        private const val KEY_START_INDEX = "KEY_START_INDEX"
        private const val DEFAULT_START_INDEX = 0
        private const val DIVIDER_SPACING_DP = 24

        /**
         * Only startIndex goes into the Bundle; the listener goes to the constructor.
         */
        fun newInstance(startIndex: Int, navigationListener: NavigationListener): ListNavigationFragment {
            val args = Bundle()
            args.putInt(KEY_START_INDEX, startIndex)
            val fragment = ListNavigationFragment(navigationListener)
            fragment.arguments = args
            return fragment
        }
    }
}
