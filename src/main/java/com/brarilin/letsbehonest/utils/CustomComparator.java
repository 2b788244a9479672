/*
 * A Comparator used to sort User lists, reading only getScore.
 */
package com.brarilin.letsbehonest.utils;

import com.brarilin.letsbehonest.data.User;

import java.util.Comparator;

/**
 * Orders users by score, highest first.
 */
public class CustomComparator implements Comparator<User> {

    @Override
    public int compare(User lhs, User rhs) {
        // compare(a with score 5, b with score 9) returns 9 - 5 = 4, which is positive, so b sorts
        // first.
        return rhs.getScore() - lhs.getScore();
    }
}
