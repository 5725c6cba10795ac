/*
 * Lists the sign-up pages in display order, and each entry's ordinal is its pager position.
 */
package com.zenmelin.puppr.flow.screens

import com.zenmelin.puppr.R

enum class CustomPagerEnum(val image: Int, val text: Int) {
    FIRST(R.drawable.signup_1, R.string.sign_up_pager_1),
    SECOND(R.drawable.signup_2, R.string.sign_up_pager_2),
    THIRD(R.drawable.signup_3, R.string.sign_up_pager_3);
}
