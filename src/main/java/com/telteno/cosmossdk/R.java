package com.telteno.cosmossdk;

public final class R {
}
