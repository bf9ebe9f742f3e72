package com.zenridex.app.view.fragment

const val INTRO_SLIDE_NUMBER = "INTRO_SLIDE_NUMBER"
