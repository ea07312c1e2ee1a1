/*
 * Gives friend map fragments a FriendsMapViewModel that is created on first use and scoped to the
 * fragment, so it survives configuration changes. The first access must come after the fragment is
 * attached.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import androidx.lifecycle.ViewModelProvider

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.skiplus.modules.myfriends.ui.viewmodel.FriendsMapViewModel

/**
 * A map of the user's friends, whatever draws it.
 */
abstract class BaseMapFragment : AbstractModuleFragment() {

  protected val viewModel: FriendsMapViewModel by lazy {
    ViewModelProvider(this).get(FriendsMapViewModel::class.java)
  }
}
