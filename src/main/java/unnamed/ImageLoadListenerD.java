/*
 * Gives an IndexedAdapter subclass a per-key count-up animation for banner holders and a set of
 * seen keys. loadImage keeps one animation per AppBannerItem key in requestsByKey, starts it the
 * first time a key appears and reattaches later holders to it, and its listener writes zero-padded
 * counts into the holder it targets. addSeenKey and hasSeenKey share seenKeys under the set's
 * lock. Neither collection is created here: loadImage needs requestsByKey assigned, while the
 * seen-key methods treat a null set as empty.
 */
package unnamed;

import android.widget.AdapterView;

import java.util.HashMap;
import java.util.HashSet;

public abstract class ImageLoadListenerD<Data, SectionData extends Countable<Data>> extends IndexedAdapter implements
        AdapterView.OnItemClickListener {
    protected HashSet<String> seenKeys;
    protected HashMap<String, AnimationBase> requestsByKey;
    /**
     * Shared by all loadImage calls and written only under the requestsByKey lock.
     */
    private AnimationBase currentRequest = null ;

    public void loadImage(final AppBannerHolder holder,final AppBannerItem appItem) {
        if (appItem != null) {

            synchronized (requestsByKey) {

                holder.setItem(appItem);

                currentRequest = requestsByKey.get(appItem.getKey());

                if (currentRequest == null) {

                    currentRequest = AnimationBase.ofInt(new int[]{0, (int) appItem.getSize()});
                    currentRequest.setTarget(holder);
                    currentRequest.setDuration(2000);

                    currentRequest.addUpdateListener(new AnimationBase.UpdateListener() {

                        @Override
                        public void onAnimationUpdate(AnimationBase animation) {

                            if (animation instanceof AnimationBase) {

                                AnimationBase already = animation;

                                AnimationBase nowAni = null;
                                // Writes text only when the animation registered for the target's
                                // current key is this one, so a holder rebound to another item
                                // ignores frames from its old animation.
                                String key = ((AppBannerItem) already.getTarget().getItemData()).getKey();
                                nowAni = requestsByKey.get(key);

                                if (nowAni == animation) {

                                    String valueStr = animation.getText().toString();

                                    String tempStr = "";
                                    String equalStr = "";
                                    int equalStrCount = 0;

                                    // 人数标题，至多8位数
                                    int valueCount = valueStr.length();
                                    int lengthSize = String.valueOf(((AppBannerItem) nowAni.getTarget().getItemData()).getSize()).length();

                                    lengthSize = Math.min(lengthSize, 8);

                                    if (lengthSize > 8) {

                                        tempStr = "99999999";
                                    }else{

                                        StringBuilder stringBuilder = new StringBuilder();

                                        // For a final size of 250 and an animated value of 9,
                                        // lengthSize is 3, two zeros are added, and the text reads
                                        // 009.
                                        equalStrCount = lengthSize - valueCount;

                                        for (int i = 0; i < equalStrCount; i++) {

                                            stringBuilder.append("0");
                                        }

                                        equalStr = stringBuilder.toString();

                                        tempStr = equalStr + valueStr;

                                    }

                                    // On the last frame the plain size replaces the padded text.
                                    if (animation.getAnimatedFraction() >= 1.0f ) {

                                        nowAni.getTarget().setPersonText("" + ((AppBannerItem) nowAni.getTarget().getItemData()).getSize());

                                    } else {

                                        nowAni.getTarget().setPersonText(tempStr);
                                    }
                                }


                            }
                        }
                    });

                    requestsByKey.put(appItem.getKey(), currentRequest);
                    currentRequest.start();

                } else {

                    currentRequest.setTarget(holder);

                    // A finished animation fires no more updates, so the new holder gets the final
                    // size here.
                    if (!currentRequest.isRunning()) {

                        currentRequest.getTarget().setPersonText("" + appItem.getSize());
                    }
                }

            }
        }
    }


    /**
     * Empty keys and a null set always report unseen.
     */
    public boolean hasSeenKey(String key) {

        boolean has = false;

        if (!StringUtils2.isEmpty(key) && seenKeys != null) {

            synchronized (seenKeys) {

                has = seenKeys.contains(key);
            }
        }

        return has;
    }

    public void addSeenKey(String key) {

        if (!StringUtils2.isEmpty(key) && seenKeys != null) {

            synchronized (seenKeys) {

                seenKeys.add(key);
            }
        }
    }
}
