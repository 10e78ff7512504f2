package com.bravotor.example.data;

import com.bravotor.framework.core.BusinessException;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * One transaction over two data sources (acwsTransactionManager): an item in the program's database
 * and its note in the second one are written together or not at all.
 */
@Service("exampleItemNoteService")
public class ExampleItemNoteService {

	@Resource
	private ExampleItemDaoImpl exampleItemDao;

	@Resource
	private ExampleNoteDaoImpl exampleNoteDao;

	/** saves the item, then its note; fail = true throws after both writes */
	@Transactional
	public void saveWithNote(Map<String, Object> item, Map<String, Object> note, boolean fail) {
		exampleItemDao.save(item);
		note.put("ITEM_ID", item.get("ID"));
		exampleNoteDao.save(note);
		if (fail) {
			throw new BusinessException("保存失败：两个数据库的写入一起回滚");
		}
	}
}
