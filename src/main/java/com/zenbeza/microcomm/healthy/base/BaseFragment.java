package com.zenbeza.microcomm.healthy.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	/**
	 * Implemented by the activity that hosts the fragment.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(int uri);
	}
}
