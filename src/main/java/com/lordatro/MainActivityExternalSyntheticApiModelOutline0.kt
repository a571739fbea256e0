package com.lordatro
