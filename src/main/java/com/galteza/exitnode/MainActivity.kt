package com.galteza.exitnode

class MainActivity : android.app.Activity() { enum class Screen { HOME, GUIDE } }
