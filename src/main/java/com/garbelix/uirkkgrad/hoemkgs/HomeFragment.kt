/*
 * Home tab fragment that only inflates fragment_home and has no logic of its own.
 */
package com.garbelix.uirkkgrad.hoemkgs

import androidx.fragment.app.Fragment
import com.xy.callshow.vientiane.R

class HomeFragment : Fragment(R.layout.fragment_home)
