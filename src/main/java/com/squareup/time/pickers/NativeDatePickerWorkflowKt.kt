package com.squareup.time.pickers
