/*
 * Builds the account-information block of the profile screen from a State holding ProfileUiState.
 * A header and a spacer come first, then four labelled rows for name, phone, email and address,
 * and finally an optional join-date row. Because uiState.value is read during composition, a new
 * state value makes this content recompose with the current profile.
 */
package com.melnotix.konsumenapp.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Phone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melnotix.konsumenapp.utils.Utils

/**
 * The ColumnScope receiver means this can only be called inside a Column's scope. It adds its own
 * padded inner Column.
 */
@Composable
internal fun ColumnScope.ProfileInfoContent(uiState: State<ProfileUiState>) {
    Column(
        modifier            = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SectionHeader("Informasi Akun")
        Spacer(modifier = Modifier.height(12.dp))

        // A null profile or a null field shows "-" in that row, so all four rows render even
        // before a profile is loaded.
        ProfileInfoRow(Icons.Default.Badge,         "Nama",      uiState.value.profile?.name  ?: "-")
        ProfileInfoRow(Icons.Default.Phone,         "Nomor HP",  uiState.value.profile?.phone  ?: "-")
        ProfileInfoRow(Icons.Default.Email,         "Email",     uiState.value.profile?.email ?: "-")
        ProfileInfoRow(Icons.Default.Home,          "Alamat",    uiState.value.profile?.address ?: "-")
        // Join date row is shown only when the profile has a creation date
        uiState.value.profile?.createdAt?.let {
            ProfileInfoRow(Icons.Default.CalendarToday, "Bergabung", Utils.formatDate(it))
        }
    }
}
