package com.melnotix.konsumenapp.ui.navigation

import com.melnotix.konsumenapp.data.local.PreferenceManager
import com.melnotix.konsumenapp.ui.marketplace.MarketplaceViewModel

// A non-positive stored id means no user is signed in.
internal fun setCurrentUserId(marketVm: MarketplaceViewModel, prefMgr: PreferenceManager) {
    // Ids of zero or below are passed on as null, so the view model sees no current user.
    val cid = prefMgr.getKonsumenId()
    marketVm.currentUserId = if (cid > 0) cid else null
}
