package com.meltario.vpn;

class RecvSwitchMap {
}
