package com.galnonia.isitok.Classes;

public enum ProfileType {
    POST, //paylaşımlar
    FOLLOWEE, //takip edilen
    FOLLOWER, //takipçi
    VOTES, //oylar
    COLLECTION // koleksiyon
}
