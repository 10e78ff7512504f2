package com.bravotor.framework.core.sequence.service;

import org.springframework.stereotype.Service;

@Service
public interface AcwsSequenceService {
    /**
     * @param key 序列命名空间
     * @param subKey 序列子命名空间
     * @return 下一个序列值
     */
    public long getNextValueByRequiresNew(String key, String subKey);
}
