package com.lanriza.vpn.v2ray.models

enum class EConfigType(val protocolName: String) {
    VLESS("vless"),
    SHADOWSOCKS("shadowsocks")
}
