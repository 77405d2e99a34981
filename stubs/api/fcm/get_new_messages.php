<?php // Stand-in for the school's API: new messages for a user since last_message_id.
require __DIR__ . '/../common.php';
$b = body();
$user = (string) ($b['user_id'] ?? '');
$last = (int) ($b['last_message_id'] ?? 0);
$data = array_values(array_filter(load('messages.json'), fn($m) =>
    in_array($m['M_RECEIVER_ID'], [$user, '-1'], true) && (int) $m['M_ID'] > $last));
usort($data, fn($a, $b) => (int) $a['M_ID'] <=> (int) $b['M_ID']);
reply(['result' => 'OK', 'data' => $data]);
