package com.d.player;

/* synthetic */ class A2Closure {
}
