/*
 * Checks the generated data binding classes for three layouts. They are inflated through the
 * binding or inflated as plain views and bound with DataBindingUtil. getBinding must return the
 * same binding object, and field views must be the very views findViewById returns. The second
 * test hands binding classes a view from another layout or a view with no tag, and checks the
 * exceptions and messages.
 */
package com.dalteza.myreceipts.parts

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.databinding.ActivityDropDownBinding
import com.dalteza.myreceipts.databinding.ItemCurrencyListBinding
import com.dalteza.myreceipts.databinding.ItemDropDownBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The three bindings through DataBindingUtil and the app's DataBinderMapperImpl, with its tag checks. */
@RunWith(RobolectricTestRunner::class)
class DataBindingTest {
    private val inflater get() = LayoutInflater.from(TestSupport.app)

    @Test
    fun bindingsInflateAndBindTheirLayouts() {
        val dropDown = ActivityDropDownBinding.inflate(inflater)
        assertSame(dropDown.root.findViewById<View>(R.id.recyclerView), dropDown.recyclerView)
        assertSame(dropDown, DataBindingUtil.getBinding<ActivityDropDownBinding>(dropDown.root))

        val parent = FrameLayout(TestSupport.app)
        // attachToParent true adds the inflated root to parent.
        val currency = ItemCurrencyListBinding.inflate(inflater, parent, true)
        assertSame(parent, currency.root.parent)
        assertSame(currency.root.findViewById<View>(R.id.checkBox), currency.checkBox)
        assertSame(currency.root.findViewById<View>(R.id.textView), currency.textView)

        // Inflated without its binding, so bind() has to read the layout tag on the root.
        val row = inflater.inflate(R.layout.item_drop_down, null)
        val item = DataBindingUtil.bind<ItemDropDownBinding>(row)!!
        assertSame(row.findViewById<View>(R.id.radioButton), item.radioButton)
        assertSame(row.findViewById<View>(R.id.textView), item.textView)
        assertSame(item, DataBindingUtil.getBinding<ItemDropDownBinding>(row))
    }

    @Test
    fun mapperRejectsWrongOrMissingTag() {
        val currencyRow = inflater.inflate(R.layout.item_currency_list, null)
        // The currency row's root carries its own layout tag, so binding it as a drop-down item is
        // refused, with that tag in the message.
        val wrongTag = assertThrows(IllegalArgumentException::class.java) { ItemDropDownBinding.bind(currencyRow) }
        assertEquals("The tag for item_drop_down is invalid. Received: layout/item_currency_list_0", wrongTag.message)
        assertThrows(IllegalArgumentException::class.java) { ActivityDropDownBinding.bind(currencyRow) }
        // A bare View has no tag at all, which gives a different message.
        val noTag = assertThrows(RuntimeException::class.java) { ItemCurrencyListBinding.bind(View(TestSupport.app)) }
        assertEquals("view must have a tag", noTag.message)
    }
}
