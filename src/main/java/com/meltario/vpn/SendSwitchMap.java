package com.meltario.vpn;

class SendSwitchMap {
}
