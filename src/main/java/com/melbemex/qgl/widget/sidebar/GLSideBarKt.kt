package com.melbemex.qgl.widget.sidebar
