/*
 * Plays view animations in ordered groups. Each add call either opens a new group or joins the
 * last one, and start runs the first group. One shared listener sits on the longest animation of
 * each group. When that animation ends, the listener drops the finished group from the front of
 * the list and starts every member of the next group. Groups are used up as they run, so after the
 * chain finishes the builder holds none.
 */
package com.master.djsona;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.ArrayList;

public class AnimationChain {

    public static class AnimatedView {

        View view;
        Animation animation;
        /**
         * Set once this entry's animation has been wrapped in an AnimationSet because a second
         * animation targeted the same view in the same group; any later animation for that view is
         * appended to the set.
         */
        boolean combined = false;

        AnimatedView(final View view, final Animation animation) {
            this.view = view;
            this.animation = animation;
        }

        public static AnimatedView of(final View view, final Animation animation) {
            return new AnimatedView(view, animation);
        }
    }

    public static class AnimationBuilder {

        class AnimationGroup {
            ArrayList<AnimatedView> members = new ArrayList<AnimatedView>();
        }

        /**
         * Groups still waiting to play, in play order; index 0 is the group that is running or
         * will run next.
         */
        ArrayList<AnimationGroup> groups = new ArrayList<AnimationGroup>();

        // starts the next group when the longest animation of the current one ends
        Animation.AnimationListener chainListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {}

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Only the longest animation of a group carries this listener, so this runs once
                // per group. It removes the finished head and starts every member of the new head;
                // if the finished group was the last one, it is just removed.
                if (groups.size() > 1) {
                    groups.remove(0);
                    for (AnimatedView nextView : groups.get(0).members)
                        nextView.view.startAnimation(nextView.animation);
                } else {
                    if (groups.size() == 1)
                        groups.remove(0);
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {}
        };
        
        

        /**
         * Passing true, or adding when no group exists yet, makes the views a new group that
         * starts after the previous group ends. Passing false merges them into the last group so
         * they run alongside it. An empty view list changes nothing.
         */
        public AnimationBuilder add(final boolean waitForAllInList, final AnimatedView... group) {
            if (group.length > 0) {
                if (!waitForAllInList && groups.size() != 0) {

                    final AnimationGroup currentGroup = groups.get(groups.size() - 1);
                    addToGroup(currentGroup, group);
                    // Merging can make a different member the longest, so every member's listener
                    // is cleared before the listener is reattached; otherwise two animations could
                    // each advance the chain.
                    attachListener(currentGroup, true);

                } else {

                    AnimationGroup newAnimationGroup = new AnimationGroup();
                    addToGroup(newAnimationGroup, group);

                    attachListener(newAnimationGroup, false);

                    groups.add(newAnimationGroup);
                }
            }
            return this;
        }
        
        /**
         * A view can run only one animation at a time. A repeated view therefore has its
         * animations merged into one AnimationSet, created with interpolator sharing off so each
         * child keeps its own interpolator.
         */
        private void addToGroup(AnimationGroup animationGroup, AnimatedView[] group) {
            boolean foundIt;

            for (int i = 0; i < group.length; i++) {
                View uiElement = group[i].view;
                foundIt = false;
                for (int d = 0; d < animationGroup.members.size(); d++) {
                    if (animationGroup.members.get(d).view == uiElement) {
                        if (animationGroup.members.get(d).combined) {
                            ((AnimationSet)animationGroup.members.get(d).animation).addAnimation(group[i].animation);
                        } else {
                            Animation orig = animationGroup.members.get(d).animation;
                            // The original becomes a child of the set. Its listener, which may be
                            // the chain listener, is removed so that only the member chosen by
                            // attachListener can advance the chain.
                            orig.setAnimationListener(null);
                            AnimationSet set = new AnimationSet(false);
                            set.addAnimation(orig);
                            set.addAnimation(group[i].animation);
                            animationGroup.members.get(d).animation = set;
                            animationGroup.members.get(d).combined = true;
                        }
                        foundIt = true;
                        break;
                    };
                }
                if (!foundIt)
                    animationGroup.members.add(group[i]);
            }
        }

        /**
         * Finds the member that ends last. A plain animation counts as duration plus start offset,
         * and a set uses its duration hint. For example, 300 ms with a 100 ms offset (400) beats
         * 350 ms with no offset. On a tie the earliest member wins. The group always has at least
         * one member here, because add only calls this after adding views.
         */
        private void attachListener(final AnimationGroup group, final boolean remould) {
            long max = 0;
            int maxIndex = 0;

            for (int i = 0; i < group.members.size(); i++) {
                long duration = group.members.get(i).combined ? group.members.get(i).animation.computeDurationHint()
                        : (group.members.get(i).animation.getDuration() + group.members.get(i).animation.getStartOffset());
                if (duration > max) {
                    max = duration;
                    maxIndex = i;
                }
                if (remould) {
                    group.members.get(i).animation.setAnimationListener(null);
                }
            }

            group.members.get(maxIndex).animation.setAnimationListener(chainListener);
        }

        /**
         * Only the first group is started here; the rest follow through chainListener. With no
         * groups, nothing happens.
         */
        public void start() {
            if (groups.size() > 0) {
                for (AnimatedView view : groups.get(0).members)
                    view.view.startAnimation(view.animation);
            };
        }

    }
}
